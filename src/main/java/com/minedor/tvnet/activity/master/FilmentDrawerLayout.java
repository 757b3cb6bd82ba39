package com.minedor.tvnet.activity.master;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Drawer layout that lets itself intercept multi-touch events even after a child has asked it not
 * to intercept.
 */
public class FilmentDrawerLayout extends DrawerLayout {

    private boolean disallowIntercept = false;

    public FilmentDrawerLayout(Context context) {
        super(context);
    }

    public FilmentDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilmentDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // Record the last suggestion from children here
        disallowIntercept = b;
        super.requestDisallowInterceptTouchEvent(b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A child's disallow request is lifted only for this one multi-pointer dispatch, then
        // restored, so single-finger gestures still go to the child.
        if (ev.getPointerCount() > 1 && disallowIntercept) {
            // If we have a suggestion to disallow intercepts, go ahead and do it
            requestDisallowInterceptTouchEvent(false);

            // The base class checks the disallow flag during dispatch, so the override above must
            // be in place before this call.
            boolean handled = super.dispatchTouchEvent(ev);

            // Make sure to reset the suggestion
            requestDisallowInterceptTouchEvent(true);

            return handled;
        }

        return super.dispatchTouchEvent(ev);
    }

}
