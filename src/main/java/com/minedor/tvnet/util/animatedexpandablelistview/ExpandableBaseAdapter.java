/*
 * Sends the framework's child calls, getChildView and getChildrenCount, to the abstract getReal
 * methods. Both routing methods are final, so a subclass supplies only the real versions plus the
 * group methods of BaseExpandableListAdapter.
 */
package com.minedor.tvnet.util.animatedexpandablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter whose subclasses supply the child rows through getRealChildView and
 * getRealChildrenCount.
 */
public abstract class ExpandableBaseAdapter extends BaseExpandableListAdapter {

    public ExpandableBaseAdapter() {
    }

    public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    public abstract int getRealChildrenCount(int groupPosition);

    /**
     * Final, so a subclass cannot override this and bypass getRealChildView.
     */
    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return getRealChildrenCount(groupPosition);
    }
}
