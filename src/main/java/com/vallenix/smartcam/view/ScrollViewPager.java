/*
 * Works only with MainActivity's PostFragmentPagerAdapter. onInterceptTouchEvent asks each
 * fragment from getFragment, in list order, through childScroll, and the first true leaves the
 * event to the children. With no adapter, a null list, or no fragment returning true, the normal
 * ViewPager interception applies.
 */
package com.vallenix.smartcam.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.vallenix.smartcam.base.BaseFragment;
import com.vallenix.smartcam.ui.MainActivity;

import java.util.List;

/**
 * ViewPager that does not intercept a touch event when one of its fragments
 * reports that a child view is scrolling.
 */
public class ScrollViewPager extends ViewPager {

    public ScrollViewPager(Context context) {
        this(context, null);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The cast requires this adapter type; any other adapter on the pager throws
        // ClassCastException here.
        MainActivity.PostFragmentPagerAdapter mFragmentAdapter = (MainActivity.PostFragmentPagerAdapter) getAdapter();
        if (mFragmentAdapter != null) {
            List<BaseFragment> mtabs = mFragmentAdapter.getFragment();
            if (mtabs != null) {
                for (int i = 0; i < mtabs.size(); i++) {
                    BaseFragment bfg = mtabs.get(i);
                    if (bfg != null) {
                        // Every fragment in the list is asked, not only the visible one, so an
                        // off-screen fragment returning true still blocks paging.
                        boolean isScroll = bfg.childScroll(event);
                        if (isScroll) {
                            return false;
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
