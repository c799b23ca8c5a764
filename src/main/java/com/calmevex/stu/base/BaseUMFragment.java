/*
 * Reports page starts and ends to Umeng MobclickAgent for fragments whose visibility comes through
 * setUserVisibleHint. The hint sends a start or an end at once, and onResume and onPause repeat
 * them while the fragment stays visible. pageStarted keeps onResume from sending a second start
 * after the hint has already sent one.
 */
package com.calmevex.stu.base;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class BaseUMFragment extends com.trello.rxlifecycle3.components.support.RxFragment {

    private boolean visibleToUser;
    /**
     * True only while a start was sent and not yet ended. An end is sent only when the
     * fragment was visible.
     */
    private boolean pageStarted;

    @Override
    public void onPause() {
        super.onPause();
        // An end is sent only while the fragment is visible. Clearing pageStarted lets the next
        // onResume start the page again.
        if (visibleToUser) {
            pageStarted = false;
            Log.d(BaseUMFragment.class.getSimpleName(), getClass().getName() + "----onPageEnd");
            MobclickAgent.onPageEnd(getClass().getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser && !pageStarted) {
            pageStarted = true;
            Log.d(BaseUMFragment.class.getSimpleName(), getClass().getName() + "----onPageStart");
            MobclickAgent.onPageStart(getClass().getName());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;

        // A true hint always sends a start, even when one is already open. A false hint sends an
        // end only when a start is open.
        if (isVisibleToUser) {
            pageStarted = true;
            Log.d(BaseUMFragment.class.getSimpleName(), getClass().getName() + "----onPageStart");
            MobclickAgent.onPageStart(getClass().getName());
        } else {
            if (pageStarted) {
                pageStarted = false;
                Log.d(BaseUMFragment.class.getSimpleName(), getClass().getName() + "----onPageEnd");
                MobclickAgent.onPageEnd(getClass().getName());
            }
        }
    }
}
