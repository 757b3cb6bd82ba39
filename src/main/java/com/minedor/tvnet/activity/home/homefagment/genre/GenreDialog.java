/*
 * Shows a title-less dialog holding a grid of genres. Tapping a cell opens the movie list for that
 * genre. The layout is set up in the constructor, so the grid is ready as soon as the dialog
 * exists.
 */
package com.minedor.tvnet.activity.home.homefagment.genre;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.bannerimage.CategoryItem;
import com.minedor.tvnet.activity.movielist.MovieListActivity;

import java.util.List;

public class GenreDialog extends Dialog implements AdapterView.OnItemClickListener {

    private GridView gridView;

    public GenreDialog(Context context, List<CategoryItem> items) {
        super(context);
        initViews(items);
    }

    private void initViews(List<CategoryItem> items){
        // Android requires window features to be requested before setContentView, so this line
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.genre_cat_dialog);
        gridView = (GridView) findViewById(R.id.genre_cat_gv);
        bindGenres(items);
    }

    private void bindGenres(List<CategoryItem> items) {
        gridView.setOnItemClickListener(this);
        GenreAdapter adapter = new GenreAdapter(getContext(), items);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the genre from the tag that GenreAdapter.getView set, not by looking up the
        // position.
        CategoryItem item = (CategoryItem) view.getTag();
        parent.getContext().startActivity(MovieListActivity.createFromItemIntent(parent.getContext(), item));
    }
}
