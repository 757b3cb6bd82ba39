/*
 * Feeds the toolbar search field with live suggestions. The constructor attaches the adapter and
 * the item listener to the text field inside the SearchView and registers this object for query
 * events. Each non-empty change points the loader at SearchApi and at this object and sends the
 * keyword. onSuccess hands the result to the adapter. A tap reads the row back from the adapter
 * and picks a screen by the item's type.
 */
package com.minedor.tvnet.activity.search.data;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.person.PersonInfoActivity;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.activity.search.model.SearchItem;
import com.minedor.tvnet.activity.search.model.SearchResult;
import com.minedor.tvnet.activity.search.result.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Joins the toolbar's search field to the suggestion classes: typing asks searchv2 through
 * SearchLoader and shows SearchAdapter's rows under the field, a tap on a row opens its item (a
 * section header opens the full search), and submitting opens SearchActivity.
 */
public class SearchSuggestions implements SearchView.OnQueryTextListener, ResultListener<SearchResult>, AdapterView.OnItemClickListener {

    private final Activity activity;
    private final SearchView searchView;
    private final SearchAdapter adapter = new SearchAdapter();
    private final SearchLoader loader = SearchLoader.getInstance(0);

    public SearchSuggestions(Activity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
        // The SearchView's own text field is an AutoCompleteTextView, which shows the adapter's
        // rows as a drop-down under the field.
        AutoCompleteTextView field = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        field.setAdapter(adapter);
        field.setOnItemClickListener(this);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.startActivity(SearchActivity.createIntent(activity, query));
        // Returning true marks the submit as handled, so the SearchView runs no search action of
        // its own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Clearing the field sends nothing, so the last suggestions stay in the adapter.
        if (!TextUtils.isEmpty(text)) {
            // The loader is shared by every screen's field, so the typing screen takes the result.
            loader.setLoader(SearchApi.getInstance());
            loader.setResultListener(this);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("keyword", text));
            // Fixed request values sent as strings: type 0, size 3, offset 0 and ContentSize 0,
            // with only the keyword changing.
            params.add(new BasicNameValuePair("type", "0"));
            params.add(new BasicNameValuePair("size", "3"));
            params.add(new BasicNameValuePair("offset", "0"));
            params.add(new BasicNameValuePair("ContentSize", "0"));
            loader.execute(params);
        }
        return true;
    }

    @Override
    public void onSuccess(SearchResult result) {
        adapter.loadItems(activity, result);
    }

    @Override
    public void onError(Exception ex) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchItem item = adapter.getRow(position);
        // 4 opens the movie, 8 a package, 16 the movie list of a category built from the item's
        // title and id, and 32 a person; any other type, such as a section header, runs the full
        // search with the field's current text.
        switch (item.getType()) {
            case 4:
                activity.startActivity(MovieInfoActivity.createIntent(activity, item.getMovie()));
                break;
            case 8:
                activity.startActivity(PackageActivity.newIntent(activity, item.getMovie()));
                break;
            case 16:
                activity.startActivity(MovieListActivity.createCategoryIntent(activity, item.getMovie().getTitle(), 2, item.getMovie().getId()));
                break;
            case 32:
                activity.startActivity(PersonInfoActivity.createIntent(activity, item.getPerson()));
                break;
            default:
                activity.startActivity(SearchActivity.createIntent(activity, searchView.getQuery().toString()));
                break;
        }
    }
}
