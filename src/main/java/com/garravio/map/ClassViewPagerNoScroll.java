package com.garravio.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager: with setNoScroll(true) it ignores swipes, so pages change only through
 * setCurrentItem (the tab indicators).
 */
public class ClassViewPagerNoScroll extends ViewPager {
    private boolean noScroll = false;

    public ClassViewPagerNoScroll(Context context) {
        super(context);
    }

    public ClassViewPagerNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !noScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !noScroll && super.onInterceptTouchEvent(event);
    }
}
