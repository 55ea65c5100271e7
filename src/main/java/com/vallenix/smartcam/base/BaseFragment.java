package com.vallenix.smartcam.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.vallenix.smartcam.fragment.IFragment;

/**
 * Base page of the tab and pager screens.
 * <p>
 * Lazy loading: a ViewPager adapter tells each page through setUserVisibleHint whether it is the
 * one shown; isVisible follows it and lazyLoad() runs each time the page becomes visible. A
 * subclass loads its data in lazyLoad() once its view exists and isVisible is true (a page shown
 * before its view is created calls lazyLoad() itself from onCreateView).
 * <p>
 * The hosting activity calls onShow()/onHide() when the page comes to front or goes away, and
 * action(...) with every broadcast the activity receives; subclasses override what they need.
 */
public class BaseFragment extends Fragment implements IFragment {

    /**
     * Whether this page is the one the user sees.
     */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
        }
    }

    /**
     * Called when the page becomes visible; subclasses load their data here.
     */
    protected void lazyLoad() {
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * @return true while a child view of this page scrolls the touch itself, so the pager
     * holding the page must not take it
     */
    @Override
    public boolean childScroll(MotionEvent event) {
        return false;
    }

    /**
     * Shows the hosting BaseActivity's progress dialog.
     */
    public void showProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissProgressDialog();
        }
    }
}
