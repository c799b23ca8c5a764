/*
 * Umeng page tracking for fragments that are switched with hide and show, where onHiddenChanged
 * marks visibility. pageShown records whether the fragment is currently shown. onResume and
 * onPause send a start and an end only while it is shown, except that the first resume always
 * starts the page.
 */
package com.calmevex.stu.base;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseUMHomeFragment extends BaseFragment {

    private boolean firstResume = true;
    private boolean pageShown;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            pageShown = true;
            Log.d(BaseUMHomeFragment.class.getSimpleName(), getClass().getName() + "----onPageStart");
            MobclickAgent.onPageStart(getClass().getName());
        } else {
            pageShown = false;
            Log.d(BaseUMHomeFragment.class.getSimpleName(), getClass().getName() + "----onPageEnd");
            MobclickAgent.onPageEnd(getClass().getName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden fragment already sent its end in onHiddenChanged, so pausing it sends nothing
        // more.
        if (pageShown) {
            Log.d(BaseUMHomeFragment.class.getSimpleName(), getClass().getName() + "----onPageEnd");
            MobclickAgent.onPageEnd(getClass().getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume counts as shown because onHiddenChanged is not called for the initial
        // display. Later resumes send a start only if the fragment is not hidden.
        if (firstResume) {
            pageShown = true;
            firstResume = false;
            Log.d(BaseUMHomeFragment.class.getSimpleName(), getClass().getName() + "----onPageStart");
            MobclickAgent.onPageStart(getClass().getName());
            return;
        }
        if (pageShown) {
            Log.d(BaseUMHomeFragment.class.getSimpleName(), getClass().getName() + "----onPageStart");
            MobclickAgent.onPageStart(getClass().getName());
        }
    }
}
