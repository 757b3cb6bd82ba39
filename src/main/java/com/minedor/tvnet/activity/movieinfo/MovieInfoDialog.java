/*
 * Shows a compact movie summary in a title-less dialog sized to 80% of the screen width. Its
 * button opens the screen matching the item's kind, then closes the dialog. Window setup must come
 * before view binding, because configureWindow sets the content view that bindViews looks up by
 * id.
 */
package com.minedor.tvnet.activity.movieinfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;

public class MovieInfoDialog extends Dialog implements View.OnClickListener {
    private MovieInfo movie;

    public MovieInfoDialog(Context context, MovieInfo movie) {
        super(context);
        this.movie = movie;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        bindViews();
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.movie_info_title_tv)).setText(movie.getTitle());
        // A zero view count hides the counter, yet its text is still set afterwards, so the hidden
        // view holds the formatted value.
        if (movie.getViews() == 0) {
            findViewById(R.id.movie_info_view_count).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.movie_info_view_count)).setText(getContext().getString(R.string.view_count, movie.getViews()));
        ((TextView) findViewById(R.id.movie_info_description_tv)).setText(movie.getDescription());

        // A null or empty genre hides the genre view instead of leaving a blank line.
        if (TextUtils.isEmpty(movie.getGenre())) {
            findViewById(R.id.movie_info_genre).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.movie_info_genre)).setText(movie.getGenre());
        }
        findViewById(R.id.movie_info_go_movie_bt).setOnClickListener(this);
    }

    private void configureWindow() {
        // Android requires requestFeature before setContentView and throws otherwise, so these two
        // lines cannot swap.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.movie_info_dialog);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings, so only width
        // and height change.
        layoutParams.copyFrom(getWindow().getAttributes());
        // E.g. a display 1080 pixels wide gives a dialog 864 pixels wide.
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        // A transparent window background lets the layout draw its own background in place of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        // Checks run in the order movie, package, serial; an item matching none starts nothing,
        // but the dialog is still dismissed.
        if (movie.isMovie()) {
            getContext().startActivity(MovieInfoActivity.createIntent(getContext(), movie));
        } else if (movie.isPackage()) {
            getContext().startActivity(PackageActivity.newIntent(getContext(), movie));
        } else if (movie.isSerial()) {
            // Serials open a movie list built from the item's title and id.
            getContext().startActivity(MovieListActivity.createCategoryIntent(getContext(), movie.getTitle() , 2, movie.getId()));
        }
        dismiss();
    }
}
