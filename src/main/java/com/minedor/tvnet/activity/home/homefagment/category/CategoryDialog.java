/*
 * Shows the categories in a grid inside an ErrorDialog and opens a movie list for the tapped one.
 * The constructor inflates cat_dialog, sets it as the dialog's view and binds a CategoryAdapter.
 * onItemClick reads the NavbarItem from the tapped cell's tag and starts MovieListActivity with
 * that category's name, image URL and id.
 */
package com.minedor.tvnet.activity.home.homefagment.category;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.ErrorDialog;
import com.minedor.tvnet.activity.master.remoteicon.NavbarItem;
import com.minedor.tvnet.activity.movielist.MovieListActivity;

import java.util.List;

public class CategoryDialog extends ErrorDialog implements AdapterView.OnItemClickListener {

    private GridView gridView;

    public CategoryDialog(Context context, List<NavbarItem> categories) {
        super(context);
        setupGrid(categories);
    }

    private void setupGrid(List<NavbarItem> categories) {
        // The view is inflated with a null root because the dialog supplies its container through
        // setView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cat_dialog, null, false);
        setView(view);

        gridView = (GridView) view.findViewById(R.id.genre_cat_gv);

        bindAdapter(categories);
    }

    private void bindAdapter(List<NavbarItem> categories) {
        gridView.setOnItemClickListener(this);

        CategoryAdapter adapter = new CategoryAdapter(categories);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The category is read from the tag set in CategoryAdapter.getView, not looked up by
        // position.
        NavbarItem category = (NavbarItem) view.getTag();
        Intent intent = MovieListActivity.createGenreWithIconIntent(parent.getContext(), category.getName(),
                category.getFullUrl(), category.getId(), 0, 0);
        parent.getContext().startActivity(intent);
    }
}
