/*
 * Turns ViewPager's horizontal paging into vertical paging by moving each page and by giving the
 * pager touch events with their axes swapped.
 */
package com.valmerel.imdcf.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that pages vertically: pages are laid out top to bottom and swipes are read with
 * their axes swapped.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cancels the horizontal offset the pager applies and moves the page vertically instead.
        // At position 1 a page shifts one width left and one height down, so it sits below the
        // current page.
        setPageTransformer(true, (page, position) -> {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scales each axis to the other's size. In a 1080×1920 view a touch at (540, 480) becomes
        // (270, 960).
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, (270, 960) back to (540, 480),
        // so children that get the event see unswapped positions.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
