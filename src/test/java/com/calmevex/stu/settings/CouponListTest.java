/*
 * Checks the coupon list screen against the test server's seed: the first row's fields, the
 * description toggle, and loading the lapsed coupons through the tip view. coupons() unwraps the
 * footer adapter so that counts cover only coupon rows; the final tap checks that a second request
 * does not append duplicates.
 */
package com.calmevex.stu.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.CouponListByUsableBean;
import com.calmevex.stu.ui.set.CouponListActivity;

import org.junit.Test;

/** The usable coupons from the server are listed and a description expands; the lapsed ones load on request. */
public class CouponListTest extends SettingsTestBase {

    @Test
    public void usableCouponsListedAndDescriptionExpands() throws Exception {
        logIn();
        CouponListActivity activity = launch(new Intent(app(), CouponListActivity.class));
        ListView list = activity.findViewById(R.id.listview);
        // Rows appear only after the network answer, so the wait checks both that a child exists
        // and that it is a coupon row.
        waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_couponName) != null, 10000);

        View row = list.getChildAt(0);
        assertEquals("新人立减券", text(row, R.id.tv_couponName));
        assertEquals("满999元可用", text(row, R.id.tv_couponConditionAmount));
        assertEquals("全平台通用", text(row, R.id.tv_range));
        assertEquals(View.GONE, row.findViewById(R.id.tv_msg).getVisibility());

        row.findViewById(R.id.ll_more_info).performClick();
        idleFor(100);
        // The row is fetched again because expanding may rebind or replace the child view.
        View expanded = list.getChildAt(0);
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.tv_msg).getVisibility());
        assertEquals("使用说明：满999元可用，适用于全部课程", text(expanded, R.id.tv_msg));

        activity.findViewById(R.id.tv_coupon_invalid).performClick();
        // The count reaches 2 once the lapsed coupons are appended; index 1 holds the lapsed one.
        waitUntil(() -> coupons(list).getCount() == 2, 10000);
        assertEquals("科学探索体验券", ((CouponListByUsableBean.CouponInfo) coupons(list).getItem(1)).couponName);

        // A second tap on the tip does not add the lapsed coupons again.
        activity.findViewById(R.id.tv_coupon_invalid).performClick();
        // The wall-clock sleep gives a second request time to answer before the looper is idled.
        Thread.sleep(500);
        idleFor(100);
        assertEquals(2, coupons(list).getCount());
    }

    /** The list's own rows, without the footer. */
    private static ListAdapter coupons(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once a header or footer is added;
        // unwrapping keeps the footer out of getCount.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
