package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose animated page changes take the time given to setScrollDuration.
 */
public class ViewPagerCustomDuration extends ViewPager {

    public ViewPagerCustomDuration(Context context) {
        super(context);
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ViewPager keeps its scroller in the private field mScroller, so a scroller with a fixed
     * duration is put there.
     */
    public void setScrollDuration(int ms) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new ScrollerCustomDuration(getContext(), ms));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Tools.debugLogger.addLog("ViewPager", "setScrollDuration: " + e);
        }
    }

    static class ScrollerCustomDuration extends Scroller {
        int mDuration;

        ScrollerCustomDuration(Context context, int duration) {
            super(context, new DecelerateInterpolator());
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
