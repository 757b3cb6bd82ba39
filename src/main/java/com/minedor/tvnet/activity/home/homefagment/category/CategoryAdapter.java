/*
 * Adapts a list of NavbarItem categories to grid cells, each showing the category name and an
 * image loaded from its full URL. Item ids are the categories' own ids, and each cell carries its
 * NavbarItem as its tag so a click handler can read it from the view.
 */
package com.minedor.tvnet.activity.home.homefagment.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.remoteicon.NavbarItem;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private List<NavbarItem> categories;

    /**
     * The list is kept by reference, so later changes to it show up in the next getCount or
     * getView.
     */
    public CategoryAdapter(List<NavbarItem> categories) {
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return getCategory(i);
    }

    public NavbarItem getCategory(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return categories.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new cell is inflated on every call and the recycled view is not reused; each call also
        // starts an image load for that position.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.genre_item, viewGroup, false);

        NavbarItem item = getCategory(i);

        ((TextView) view.findViewById(R.id.genre_cat_tv)).setText(item.getName());
        PausableImageLoader.getInstance().displayImage(item.getFullUrl(), (ImageView) view.findViewById(R.id.genre_cat_iv));

        view.setTag(getCategory(i));

        return view;
    }
}
