/*
 * Opens a grid of movies in one of several modes and hosts a MovieListFragment for it. The static
 * factories pack ids, names and icon URLs into intent extras. onCreate reads them back in
 * loadFromIntent, where each matching mode replaces the fragment chosen so far, so later checks
 * win: search, then genre, purchased list, wish list, category with serial, and last a VIEW deep
 * link. The chosen fragment goes into the container, and the header row shows the title and icon.
 * An intent with neither extras nor data closes the screen at once.
 */
package com.minedor.tvnet.activity.movielist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.activity.master.bannerimage.CategoryItem;
import com.minedor.tvnet.activity.splash.SplashActivityNew;

public class MovieListActivity extends BaseActivity {

    /**
     * Every extra key starts with this class name. MovieListFragment builds its argument keys from
     * the same name, so an extra and an argument of the same role share one key string.
     */
    private static final String CLASS_NAME = MovieListActivity.class.getName();
    private static final String EXTRA_SERIAL_ID = CLASS_NAME + "_SERIAL_ID";
    private static final String EXTRA_CATEGORY_ID = CLASS_NAME + "CATEGORY_ID_TAG";
    /**
     * Public so other screens can start a search list by putting a query under this key;
     * loadFromIntent hands it to the single-string fragment factory.
     */
    public static final String EXTRA_SEARCH_KEY = CLASS_NAME + "_SEARCH_KEY";
    private static final String EXTRA_GROUP_ID = CLASS_NAME + "_GROUP_ID_TAG";
    private static final String EXTRA_GENRE_ID = CLASS_NAME + "_GENRE_ID_TAG";
    private static final String EXTRA_CATEGORY_NAME = CLASS_NAME + "CATEGORY_NAME";
    private static final String EXTRA_ICON_URL = CLASS_NAME + "_ICON_URL_TAG";

    /**
     * The serial extra is what lets the category-and-serial branch in loadFromIntent apply, since
     * that branch needs both keys present. No icon is set, so the header shows no icon.
     */
    public static Intent createCategoryIntent(Context context, String categoryName, int categoryId, int serialId) {
        Intent intent = new Intent(context, MovieListActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_SERIAL_ID, serialId);
        intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
        return intent;
    }

    /**
     * Boolean flags use literal keys that MovieListFragment also reads as argument names. If both
     * are true, the wish list wins because its check comes later.
     */
    public static Intent createSpecialListIntent(Context context, boolean inWishList, boolean inPurchasedList) {
        Intent intent = new Intent(context, MovieListActivity.class);

        intent.putExtra("WISH_LIST_TAG", inWishList);
        intent.putExtra("PURCHASE_LIST_TAG", inPurchasedList);

        return intent;
    }

    /**
     * The mere presence of the genre key selects the genre branch in loadFromIntent, even when its
     * value is 0.
     */
    public static Intent createGenreIntent(Context context, String categoryName, int categoryId, int groupId, int genreId) {
        Intent intent = new Intent(context, MovieListActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GENRE_ID, genreId);
        intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
        return intent;
    }

    /**
     * Same extras as createGenreIntent plus an icon URL, which loadFromIntent loads into the
     * header icon.
     */
    public static Intent createGenreWithIconIntent(Context context, String categoryName, String iconUrl, int categoryId, int groupId, int genreId) {
        Intent intent = new Intent(context, MovieListActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GENRE_ID, genreId);
        intent.putExtra(EXTRA_ICON_URL, iconUrl);
        intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
        return intent;
    }

    /**
     * Fixes category 1 and group 0 and uses the item's id as the genre, the combination for which
     * the fragment registers a genre index entry. Example: an item with id 12 gives category 1,
     * group 0, genre 12.
     */
    public static Intent createFromItemIntent(Context context, CategoryItem item) {
        Intent intent = new Intent(context, MovieListActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, 1);
        intent.putExtra(EXTRA_GROUP_ID, 0);
        intent.putExtra(EXTRA_GENRE_ID, item.getId());
        intent.putExtra(EXTRA_ICON_URL, item.getFullIconUrl());
        intent.putExtra(EXTRA_CATEGORY_NAME, item.getName());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_list_activity);
        // The layout must be set first because loadFromIntent looks up the header views and the
        // fragment container in it.
        loadFromIntent();
    }

    @Override
    protected String getScreenName() {
        return "Movie Grid";
    }


    private void loadFromIntent() {
        Intent intent = getIntent();
        MovieListFragment fragment = null;
        // Title and icon start empty so the header setters at the end skip them unless some branch
        // fills them.
        String iconUrl = "";
        String title = "";
        boolean bindHeader = false;

        // With neither extras nor a link there is nothing to list; finish runs and nothing else
        // happens.
        if (intent.getExtras() == null && intent.getData() == null) {
            finish();
        } else {
            if (intent.hasExtra(EXTRA_SEARCH_KEY)) {
                String search = intent.getStringExtra(EXTRA_SEARCH_KEY);
                fragment = MovieListFragment.newInstance(search);
                bindHeader = true;
            }
            // Intents from createGenreIntent, createGenreWithIconIntent and createFromItemIntent
            // land here. Missing ids read as 0, and a missing icon or name is null, which the
            // header code treats like an empty string.
            if (intent.hasExtra(EXTRA_GENRE_ID)) {
                int genreId = intent.getIntExtra(EXTRA_GENRE_ID, 0);
                int categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0);
                int groupId = intent.getIntExtra(EXTRA_GROUP_ID, 0);
                iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
                title = intent.getStringExtra(EXTRA_CATEGORY_NAME);
                fragment = MovieListFragment.newInstance(title, iconUrl, categoryId, groupId, genreId);
                bindHeader = true;
            }

            // Absent flags default to false, so ordinary intents skip both branches.
            boolean inPurchasedList = intent.getBooleanExtra("PURCHASE_LIST_TAG", false);
            boolean inWishList = intent.getBooleanExtra("WISH_LIST_TAG", false);
            if (inPurchasedList) {
                title = getString(R.string.nav_drawer_purchased);
                fragment = MovieListFragment.newInstance(false, true);
                bindHeader = true;
            }
            if (inWishList) {
                title = getString(R.string.nav_drawer_my_list);
                fragment = MovieListFragment.newInstance(true, false);
                bindHeader = true;
            }

            // Both keys are required, so genre intents, which carry a category id but no serial
            // id, do not match. The header shows only when a name came with the intent.
            if (intent.hasExtra(EXTRA_CATEGORY_ID) && intent.hasExtra(EXTRA_SERIAL_ID)) {
                int categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, -1);
                int serialId = intent.getIntExtra(EXTRA_SERIAL_ID, -1);
                title = intent.getStringExtra(EXTRA_CATEGORY_NAME);
                iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
                fragment = MovieListFragment.newInstance(title, categoryId, serialId);
                bindHeader = !TextUtils.isEmpty(title);
            }
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                // A logged-out user is sent to splash and the link is not parsed.
                if (!UserSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, SplashActivityNew.class));
                    finish();
                    return;
                }
                // Two link shapes are accepted for each kind: the kind as first path segment with
                // the id second and an optional name third, or the kind as authority with the id
                // first and the name second. A parse failure, such as a missing or non-numeric id,
                // goes to the catch block.
                try {
                    Uri uri = intent.getData();
                    // Example: a path of genre/12/Drama gives id 12 and title Drama, and a
                    // fragment for category 0, group 0, genre 12. Path segments come back decoded,
                    // so an encoded name such as Top%20Drama shows as Top Drama.
                    if (uri.getPathSegments().get(0).equalsIgnoreCase("genre")) {
                        int id = Integer.parseInt(uri.getPathSegments().get(1));
                        if (uri.getPathSegments().size() > 2) {
                            title = uri.getPathSegments().get(2);
                            bindHeader = true;
                        }
                        // The four-argument overload takes name, category, group and genre, in
                        // that order.
                        fragment = MovieListFragment.newInstance(title, 0, 0, id);
                        trackEvent("deep link", "genre", uri.toString());

                    } else if (uri.getAuthority().equalsIgnoreCase("genre")) {
                        int id = Integer.parseInt(uri.getPathSegments().get(0));
                        if (uri.getPathSegments().size() > 1) {
                            title = uri.getPathSegments().get(1);
                            bindHeader = true;
                        }
                        fragment = MovieListFragment.newInstance(title, 0, 0, id);
                        trackEvent("deep link", "genre", uri.toString());

                    } else if (uri.getPathSegments().get(0).equalsIgnoreCase("category")) {
                        int id = Integer.parseInt(uri.getPathSegments().get(1));
                        if (uri.getPathSegments().size() > 2) {
                            title = uri.getPathSegments().get(2);
                            bindHeader = true;
                        }
                        // Category links set only the category id, with group and genre 0. This
                        // matches the top-level category case that the fragment indexes.
                        fragment = MovieListFragment.newInstance(title, id, 0, 0);
                        trackEvent("deep link", "category", uri.toString());

                    } else if (uri.getAuthority().equalsIgnoreCase("category")) {
                        int id = Integer.parseInt(uri.getPathSegments().get(0));
                        if (uri.getPathSegments().size() > 1) {
                            title = uri.getPathSegments().get(1);
                            bindHeader = true;
                        }
                        fragment = MovieListFragment.newInstance(title, id, 0, 0);
                        trackEvent("deep link", "category", uri.toString());

                    } else if (uri.getPathSegments().get(0).equalsIgnoreCase("series")) {
                        int id = Integer.parseInt(uri.getPathSegments().get(1));
                        if (uri.getPathSegments().size() > 2) {
                            title = uri.getPathSegments().get(2);
                            bindHeader = true;
                        }
                        // Series links use the three-argument overload, so the id becomes a serial
                        // id under category 0.
                        fragment = MovieListFragment.newInstance(title, 0, id);
                        trackEvent("deep link", "serial", uri.toString());

                    } else if (uri.getAuthority().equalsIgnoreCase("series")) {
                        int id = Integer.parseInt(uri.getPathSegments().get(0));
                        if (uri.getPathSegments().size() > 1) {
                            title = uri.getPathSegments().get(1);
                            bindHeader = true;
                        }
                        fragment = MovieListFragment.newInstance(title, 0, id);
                        trackEvent("deep link", "serial", uri.toString());

                    }
                } catch (Exception e) {
                    // Any exception lands here, including an index or number error from a short or
                    // malformed link, or a null authority. The link is logged, a message is shown
                    // and the screen closes without adding a fragment.
                    trackEvent("deep link", "error", intent.getData().toString());
                    Toast.makeText(this, R.string.invalid_movie_link_error, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
            // When no branch matched, for example when the extras hold only an unknown key, no
            // fragment is added and the header stays as the layout defines it.
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.movie_list_container, fragment);
                transaction.commit();
                // The header is hidden unless a branch asked for it. Title and icon are then set
                // only when non-empty, so a header can show with the layout's default text.
                int visibility = View.GONE;
                if (bindHeader) {
                    visibility = View.VISIBLE;
                }
                findViewById(R.id.movie_list_header).setVisibility(visibility);
                if (!TextUtils.isEmpty(title)) {
                    ((TextView) findViewById(R.id.movie_list_header_tv)).setText(title);
                }
                if (!TextUtils.isEmpty(iconUrl)) {
                    ImageView iv = (ImageView) findViewById(R.id.movie_list_header_icon);
                    // The icon view is made visible only when there is a URL to load into it.
                    iv.setVisibility(View.VISIBLE);
                    PausableImageLoader.getInstance().displayImage(iconUrl, iv);
                }
            }
        }

    }

}
