/*
 * Shows a list of genre categories as grid cells, each with a name and an icon. getView builds
 * each cell from the genre at that position and stores the item on the cell as its tag, so a click
 * handler can read it back from the clicked view. Item ids are the genre ids.
 */
package com.minedor.tvnet.activity.home.homefagment.genre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.bannerimage.CategoryItem;

import java.util.List;

/**
 * Grid adapter over a fixed list of genres; the list is held by reference, so changes to it
 * show only after the grid is refreshed.
 */
public class GenreAdapter extends BaseAdapter {

    private List<CategoryItem> items;

    public GenreAdapter(Context context, List<CategoryItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CategoryItem getGenre(int i) {
        return items.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getGenre(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the genre's own id, so the id that AdapterView passes to click listeners
        // is the genre id, not the position.
        return items.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.genre_item, viewGroup, false);
        CategoryItem item = getGenre(i);
        ((TextView) view.findViewById(R.id.genre_cat_tv)).setText(item.getName());
        PausableImageLoader.getInstance().displayImage(item.getFullIconUrl(), (ImageView) view.findViewById(R.id.genre_cat_iv));
        // GenreDialog.onItemClick reads the item back from this tag, so the tag must be the same
        // CategoryItem used to fill the cell.
        view.setTag(getGenre(i));
        return view;
    }
}
