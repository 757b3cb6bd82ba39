/*
 * Feeds a map of group items to child lists into an expandable list view, using the map's key
 * order as group order. Each lookup by position copies the key set into a list, so positions stay
 * stable only if the map's iteration order does, as with the LinkedHashMap that NavMenuFactory
 * builds. Enabled groups render as titled rows with the first icon from their icon list. Disabled
 * groups render as a gone view and expand themselves, so their children look like top-level rows.
 * Every child row carries its NavDrawerItem under value_tag.
 */
package com.minedor.tvnet.activity.master;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.bannerimage.CategoryItem;
import com.minedor.tvnet.activity.master.remoteicon.NavbarItem;
import com.minedor.tvnet.util.animatedexpandablelistview.ExpandableBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavDrawerAdapter extends ExpandableBaseAdapter {

    /**
     * Keys match by identity, since NavDrawerItem keeps Object's equals and hashCode, so several
     * untitled group keys can coexist.
     */
    Map<NavDrawerItem, List<NavDrawerItem>> items = new HashMap<>();
    Context context;
    /**
     * Held so getGroupView can expand untitled groups itself.
     */
    ExpandableListView listView;

    public NavDrawerAdapter(Context context,  Map<NavDrawerItem, List<NavDrawerItem>> items, ExpandableListView listView){
        this.items = items;
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getGroupCount() {
        if(items == null) return 0;
        return items.keySet().size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(getGroupItem(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        NavDrawerItem group = getGroupItem(groupPosition);
        View groupView;
        if (group.isEnabled()) {
            groupView = View.inflate(context, R.layout.nav_drawer_group_row, null);
            TextView textView = (TextView) groupView.findViewById(R.id.drawer_group_tv);
            textView.setText(group.getTitle());
            // Only the background changes with expansion, divider when open and background when
            // closed; the text color is text_primary either way.
            if (isExpanded) {
                groupView.setBackgroundResource(R.color.divider);
                textView.setTextColor(context.getResources().getColor(R.color.text_primary));
            } else {
                groupView.setBackgroundResource(R.color.background);
                textView.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            }
            ImageView imageView = (ImageView) groupView.findViewById(R.id.drawer_group_iv);
            // Enabled group icons must be a list of drawable ids, and only index 0 is shown; a
            // null or non-list icon makes this cast or get throw.
            ArrayList<Integer> iconArrayList = (ArrayList<Integer>) group.getIcon();
            imageView.setImageResource(iconArrayList.get(0));
        } else {
            // untitled groups are hidden and always shown expanded
            groupView = new View(context);
            groupView.setVisibility(View.GONE);
            // Expanding from inside getGroupView shows the child rows without any tap; a hidden
            // group with no children is left collapsed.
            if (items.get(group).size() > 0)
                listView.expandGroup(groupPosition);
        }
        return groupView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        NavDrawerItem group = getGroupItem(groupPosition);
        NavDrawerItem item = items.get(group).get(childPosition);

        View childView;
        if (group.isEnabled()) {
            // A recycled view is reused only when its type_tag marks it as a child row; anything
            // else, including null, gets a freshly inflated child layout.
            if (view == null || !"child".equals(view.getTag(R.id.type_tag))) {
                childView = View.inflate(context, R.layout.nav_drawer_child_row, null);
            } else
                childView = view;
            ((TextView) childView.findViewById(R.id.drawer_item_tv)).setText(item.getTitle());
            // The icon type picks the source. An Integer is a drawable id set directly, a
            // CategoryItem or NavbarItem is loaded from its URL by the image loader, and anything
            // else, null included, hides the image.
            if (item.getIcon() != null && item.getIcon() instanceof Integer)
                ((ImageView) childView.findViewById(R.id.drawer_child_iv)).setImageResource((Integer) item.getIcon());
            else if (item.getIcon() instanceof CategoryItem) {
            PausableImageLoader.getInstance().displayImage(((CategoryItem) item.getIcon()).getFullIconUrl(), (ImageView) childView.findViewById(R.id.drawer_child_iv));
            }
            else if (item.getIcon() instanceof NavbarItem) {
                PausableImageLoader.getInstance().displayImage(((NavbarItem) item.getIcon()).getFullUrl(), (ImageView) childView.findViewById(R.id.drawer_child_iv));
            }
                else
                childView.findViewById(R.id.drawer_child_iv).setVisibility(View.GONE);
        } else {
            // Children of a hidden group use the group row layout, so they look like top-level
            // entries; the icon rules match the branch above but target drawer_group_iv.
            if (view == null || !"parent".equals(view.getTag(R.id.type_tag)))
                childView = View.inflate(context, R.layout.nav_drawer_group_row, null);
            else
                childView = view;
            ((TextView) childView.findViewById(R.id.drawer_group_tv)).setText(item.getTitle());
            if (item.getIcon() != null && item.getIcon() instanceof Integer)
                ((ImageView) childView.findViewById(R.id.drawer_group_iv)).setImageResource((Integer) item.getIcon());
            else if (item.getIcon() instanceof CategoryItem) {
                PausableImageLoader.getInstance().displayImage(((CategoryItem) item.getIcon()).getFullIconUrl(), (ImageView) childView.findViewById(R.id.drawer_group_iv));
            }
            else if (item.getIcon() instanceof NavbarItem) {
                PausableImageLoader.getInstance().displayImage(((NavbarItem) item.getIcon()).getFullUrl(), (ImageView) childView.findViewById(R.id.drawer_group_iv));
            }
                else
                childView.findViewById(R.id.drawer_group_iv).setVisibility(View.GONE);
        }
        // Lets code holding a row read back the item that row shows.
        childView.setTag(R.id.value_tag, item);
        return childView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return items.get(getGroupItem(groupPosition)).size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private NavDrawerItem getGroupItem(int position) {
        // Builds a new list from the key set on every call, so each lookup costs one copy of the
        // keys; an out-of-range position throws IndexOutOfBoundsException.
        return (new ArrayList<>(items.keySet())).get(position);
    }
}
