/*
 * Backs a list of mixed search rows. loadItems swaps in the flat list built by
 * SearchResult.getItems and notifies observers, and getView binds each row according to its
 * SearchItem type code. Rows are recycled through a ViewHolder kept in the view tag, so each type
 * branch sets its own background, text colour and icon and more-view visibility. The filter from
 * getFilter leaves the list unchanged and only triggers a redraw.
 */
package com.minedor.tvnet.activity.search.data;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.search.model.SearchItem;
import com.minedor.tvnet.activity.search.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements Filterable {

    /**
     * Replaced wholesale by loadItems; starts empty so getCount is 0 before the first load.
     */
    List<SearchItem> items = new ArrayList<>();
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getRow(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        // A new row inflates the layout once and caches its three child views in the tag; a
        // recycled row reuses them and skips findViewById.
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.search_result_row, viewGroup, false);
            viewHolder.icon = (ImageView) view.findViewById(R.id.search_row_iv);
            viewHolder.title = (TextView) view.findViewById(R.id.search_row_tv);
            viewHolder.moreView = view.findViewById(R.id.search_row_more_tv);

            view.setTag(viewHolder);



        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SearchItem item = getRow(i);
        // Clears the picture left from the row's previous use before any new asynchronous load, so
        // header rows and imageless person rows show no stale image.
        viewHolder.icon.setImageDrawable(null);

        // Image URLs are sized to the row height. Before layout getHeight is 0, so the measured
        // height is tried next, which can also be 0 for a row not yet measured.
        int height = view.getHeight();
        if (height == 0) {
            height = view.getMeasuredHeight();
        }

        switch (item.getType()) {
            case 1:
                PausableImageLoader.getInstance().displayImage(item.getGenre().getFullIconUrl(), viewHolder.icon);
                view.setBackgroundResource(R.color.background);
                viewHolder.title.setText(item.getGenre().getName());
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.title.setTextColor(Color.BLACK);
                viewHolder.moreView.setVisibility(View.GONE);
                break;
            case 4:
            case 8:
            case 16:
                // Movie, package and serial rows request an image whose width is scaled from the
                // row height, so the requested picture matches the row.
                PausableImageLoader.getInstance().displayImage(
                        item.getMovie().getImage().getSizedUrl(item.getMovie().getImage().getScaledWidth(height, true), height),
                        viewHolder.icon);
                view.setBackgroundResource(R.color.background);
                viewHolder.title.setText(item.getMovie().getTitle());
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.title.setTextColor(Color.BLACK);
                viewHolder.moreView.setVisibility(View.GONE);
                break;
            case 32:
                view.setBackgroundResource(R.color.background);
                viewHolder.title.setText(item.getPerson().getName());
                viewHolder.title.setTextColor(Color.BLACK);
                // A person without an image name hides the icon instead of loading anything.
                if (!TextUtils.isEmpty(item.getPerson().getImageName())) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    PausableImageLoader.getInstance().displayImage(item.getPerson().getImageUrlForHeight(height), viewHolder.icon);
                } else {
                    viewHolder.icon.setVisibility(View.GONE);
                }
                viewHolder.moreView.setVisibility(View.GONE);
                break;
            // Section headers built from a title string use the drawer colours with white text and
            // show the more view, which every other branch hides.
            case -1:
                viewHolder.title.setText(item.getText());
                view.setBackgroundResource(R.color.nav_drawer_child_background);
                viewHolder.title.setTextColor(Color.WHITE);
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.moreView.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }

    /**
     * Replaces the list in one step instead of appending, so a new result drops all earlier rows.
     */
    public void loadItems(Context context, SearchResult result){
        items = result.getItems(context);
        this.notifyDataSetChanged();
    }

    public SearchItem getRow(int i){
        return items.get(i);
    }

    @Override
    public Filter getFilter() {
        return new ItemFilter();
    }

    /**
     * Ignores the constraint text: performFiltering hands back the current list and its size, and
     * publishResults only asks the list to redraw.
     */
    class ItemFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();

            filterResults.values = items;
            filterResults.count = items.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            SearchAdapter.this.notifyDataSetChanged();
        }
    }



    /**
     * Holds a row's child views so getView looks them up once per inflated row.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        View moreView;
    }
}
