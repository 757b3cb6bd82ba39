package com.minedor.tvnet.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minedor.tvnet.R;

/**
 * Half the normal margin around each grid item, so three columns share the three margins that
 * ScreenUtils leaves out of the cell width.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public ItemSpacingDecoration(Context context) {
        // Integer division: an odd margin loses a pixel. For example, 15px gives 7px per side and
        // 14px between neighbours.
        space = context.getResources().getDimensionPixelSize(R.dimen.general_margin_normal) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every side gets the same offset, so outer edges get half a margin and gaps between items
        // a whole one.
        outRect.set(space, space, space, space);
    }
}
