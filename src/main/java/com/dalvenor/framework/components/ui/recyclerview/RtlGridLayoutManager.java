package com.dalvenor.framework.components.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid that always fills its rows from the right, whatever the layout direction.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Forcing right-to-left puts span 0 at the right edge even when the layout itself runs left to
     * right.
     */
    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
