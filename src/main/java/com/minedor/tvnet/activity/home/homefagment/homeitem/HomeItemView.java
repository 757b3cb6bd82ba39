/*
 * Renders one home-page section: an optional banner, an optional featured movie with price, rating
 * and a trailer player, and an optional horizontal movie list. bind decides which parts are
 * visible from the HomeItem and wires click targets only on the parts that are shown. It keeps the
 * item and the chosen banner so onClick can open the movie info, list, package, web or external
 * screen. Banner and movie clicks are tracked when the context is a BaseActivity. stopVideo lets
 * the host pause the trailer.
 */
package com.minedor.tvnet.activity.home.homefagment.homeitem;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.ui.textview.RTextView;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.banner.BannerItem;
import com.minedor.tvnet.activity.web.WebViewActivity;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.movielist.MovieListCache;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.components.videoplayer.home.VideoPlayerView;

public class HomeItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept from bind so onClick can read the list filter and the featured movie.
     */
    private HomeItem homeItem;

    private ImageView bannerImage;
    private TextView movieTitleTv;
    private TextView moviePriceTv;
    private View movieHeaderHolder;

    private TextView movieHeaderTv;
    private RatingBar movieRatingBar;
    private TextView listHeaderTv;
    private LinearLayout movieHolder;
    private ViewGroup listHeaderHolder;
    private HomeTripleView tripleView;
    private ViewGroup teaserHolder;
    /**
     * Stays null until setupTeaser runs, which happens only for sections with a featured movie;
     * stopVideo relies on this.
     */
    private VideoPlayerView videoPlayer = null;
    /**
     * Chosen in bind and read in onClick; a click listener is set on the banner image only when
     * this is non-null.
     */
    private BannerItem banner = null;

    public HomeItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root adds the layout's children to this LinearLayout, so
        // findViews can only run after it.
        inflate(context, R.layout.home_item_view, this);
        findViews();
    }


    private void findViews() {
        listHeaderHolder = (ViewGroup) findViewById(R.id.home_item_list_header_holder);
        // The header holder and its more button both go to the same onClick case.
        listHeaderHolder.setOnClickListener(this);
        findViewById(R.id.home_item_list_header_more_bt).setOnClickListener(this);
        listHeaderTv = (TextView) findViewById(R.id.home_item_list_header_tv);
        bannerImage = (ImageView) findViewById(R.id.home_item_banner_iv);

        movieHeaderTv = (RTextView) findViewById(R.id.home_item_movie_header_tv);
        movieHeaderHolder = findViewById(R.id.home_item_movie_header_holder);
        movieHolder = (LinearLayout) findViewById(R.id.home_item_movie_holder);
        movieTitleTv = (RTextView) findViewById(R.id.home_item_movie_title_tv);
        moviePriceTv = (RTextView) findViewById(R.id.home_item_movie_price_tv);
        movieRatingBar = (RatingBar) findViewById(R.id.home_item_movie_rb);
        tripleView = (HomeTripleView) findViewById(R.id.home_item_movie_tiple_view);
        teaserHolder = (ViewGroup) findViewById(R.id.home_item_teaser_holder);

    }

    public void bind(HomeItem homeItem) {
        this.homeItem = homeItem;

        if (this.homeItem.getBanners() == null || this.homeItem.getBanners().isEmpty())
            banner = null;
        else {
            // There is no break, so the last banner at position 3 wins; for banners at positions
            // [1, 3, 3] the second 3 is used.
            for (BannerItem candidate : this.homeItem.getBanners())
                if (candidate.getPosition() == 3)
                    banner = candidate;
        }

        if (banner == null)
            bannerImage.setVisibility(GONE);
        else {
            // Any orientation that is not landscape counts as portrait. The image URL is then
            // built for the screen width in pixels.
            boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
            PausableImageLoader.getInstance().displayImage(banner.buildImageUrl(getContext().getResources().getDisplayMetrics().widthPixels, portrait), bannerImage);
            bannerImage.setOnClickListener(this);
        }

        if (this.homeItem.getMovie() == null) {
            movieHolder.setVisibility(GONE);
            movieHeaderTv.setVisibility(GONE);
            movieHeaderHolder.setVisibility(GONE);
        } else {
            movieTitleTv.setText(this.homeItem.getMovie().getTitle());
            moviePriceTv.setText(String.valueOf(this.homeItem.getMovie().getPrice()));
            movieHeaderTv.setText(this.homeItem.getMovieHeader());
            movieRatingBar.setRating(this.homeItem.getMovie().getRate());
            setMoviePrice(this.homeItem.getMovie());
            // Movie click listeners are set only here, so the movie cases in onClick always find a
            // non-null movie.
            findViewById(R.id.home_item_movie_info_holder).setOnClickListener(this);
            movieHeaderTv.setOnClickListener(this);
            setupTeaser(this.homeItem.getMovie());
            findViewById(R.id.home_item_movie_more_bt).setOnClickListener(this);
        }

        // An empty or null header hides the whole list part; setFilter is then never called, so no
        // movies load.
        if (TextUtils.isEmpty(this.homeItem.getListHeader())) {
            listHeaderHolder.setVisibility(GONE);
            tripleView.setVisibility(GONE);
        } else {
            tripleView.setFilter(this.homeItem.getListCategoryId(), this.homeItem.getListGroupId(), this.homeItem.getListGenreId());
            // Uses the same filter arguments as HomeTripleView.loadMovies. When that cache has no
            // entries yet, a progress view is shown while the first page loads.
            if (MovieListCache.getInstance(this.homeItem.getListCategoryId(), this.homeItem.getListGroupId(), this.homeItem.getListGenreId(), false, false).size() == 0)
                tripleView.showProgress();
            listHeaderTv.setText(this.homeItem.getListHeader());
        }
    }

    /**
     * Divides prices by 10 with integer division. When the pre-discount price differs, both prices
     * are shown with the old one struck through. Example: before 50000, price 30000 gives "5000
     * 3000 " plus the tomans text, with "5000" struck. With price 0 it gives "5000 " plus the free
     * text. When the prices are equal, 30000 gives "3000 " plus tomans, and 0 gives the free text
     * alone.
     */
    private void setMoviePrice(MovieInfo movie) {
        if (movie.getBeforeDiscountPrice() != movie.getPrice()) {
            String beforeDiscountPrice = String.valueOf(movie.getBeforeDiscountPrice() / 10);
            SpannableString spannableString;
            if (movie.getPrice() != 0) {
                String afterDiscountPrice = String.valueOf(movie.getPrice() / 10);
                spannableString = new SpannableString(beforeDiscountPrice + " " + afterDiscountPrice + " " + getContext().getString(R.string.tomans));
            } else {
                spannableString = new SpannableString(beforeDiscountPrice + " " + getContext().getString(R.string.free));
            }
            // The span covers only the characters of the first number, from 0 to its length.
            spannableString.setSpan(new StrikethroughSpan(), 0, beforeDiscountPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            moviePriceTv.setText(spannableString);
        } else {
            if (movie.getPrice() != 0)
                moviePriceTv.setText(movie.getPrice() / 10 + " " + getContext().getString(R.string.tomans));
            else
                moviePriceTv.setText(R.string.free);
        }
    }

    /**
     * Adds a trailer player to the teaser holder; tapping the player pauses it. The player is
     * sized only once the holder has been laid out and has a real width.
     */
    protected void setupTeaser(final MovieInfo movieInfo) {
        videoPlayer = new VideoPlayerView(getContext(), false);
        videoPlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayerView playerView = (VideoPlayerView) v;
                playerView.pause();
            }
        });
        videoPlayer.setData(movieInfo.getTrailerUrlList(), movieInfo.getId(), true);
        teaserHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself before changing layout params, so it runs once;
                // those param changes start another layout pass, which would otherwise call it
                // again. The remove method was renamed at API 16, hence the version branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    teaserHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    teaserHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = teaserHolder.getWidth();
                // Keeps a width-to-height ratio of 1.78; a width of 1080 gives 1080 / 1.78 =
                // 606.7, truncated to 606.
                int height = (int) (width / 1.78f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                videoPlayer.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
                teaserHolder.setLayoutParams(linearLayoutParams);
                videoPlayer.setPlayerBackground(movieInfo.getPlayerPicImage());
            }
        });
        // The player is added at once; its size is set later by the layout listener above.
        teaserHolder.addView(videoPlayer);
    }

    /**
     * Does nothing when no teaser was created or when playback never started.
     */
    public void stopVideo() {
        if (videoPlayer != null && videoPlayer.isStarted()) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_item_list_header_holder:
            case R.id.home_item_list_header_more_bt:
                // Opens the full list titled with the header, filtered by the same three ids used
                // for the triple view.
                getContext().startActivity(MovieListActivity.createGenreIntent(getContext(), homeItem.getListHeader(), homeItem.getListCategoryId(), homeItem.getListGroupId(), homeItem.getListGenreId()));
                break;
            case R.id.home_item_banner_iv:
                // A linked movie wins over a URL. The type checks run in the order movie, serial,
                // package, and a movie that matches none of them does nothing.
                if (banner.getMovie() != null) {
                    if (banner.getMovie().isMovie()) {
                        if(getContext() instanceof BaseActivity)
                            ((BaseActivity)getContext()).trackEvent("HomeBannerClicked", "Movie", String.valueOf(banner.getMovie().getId()));
                        getContext().startActivity(MovieInfoActivity.createIntent(getContext(), banner.getMovie()));
                    } else if (banner.getMovie().isSerial()) {
                        if(getContext() instanceof BaseActivity)
                            ((BaseActivity)getContext()).trackEvent("HomeBannerClicked", "Serial", String.valueOf(banner.getMovie().getId()));
                        getContext().startActivity(MovieListActivity.createCategoryIntent(getContext(), banner.getMovie().getTitle(), 2, banner.getMovie().getId()));
                    } else if(banner.getMovie().isPackage()) {
                        if(getContext() instanceof BaseActivity)
                            ((BaseActivity)getContext()).trackEvent("HomeBannerClicked", "Package", String.valueOf(banner.getMovie().getId()));
                        getContext().startActivity(PackageActivity.newIntent(getContext(), banner.getMovie()));
                    }
                } else if (banner.hasUrl()) {
                    if(getContext() instanceof BaseActivity)
                        ((BaseActivity)getContext()).trackEvent("HomeBannerClicked", "URL", banner.getUrl());
                    // A banner with a link type opens in the in-app WebViewActivity; otherwise the
                    // URL goes to whatever app handles ACTION_VIEW.
                    if (banner.hasLinkType())
                        getContext().startActivity(WebViewActivity.createIntent(getContext(), banner.getUrl(), banner.getUrlType()));
                    else
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(banner.getUrl())));
                }
                break;
            case R.id.home_item_movie_info_holder:
            case R.id.home_item_movie_header_tv:
            case R.id.home_item_movie_more_bt:
                // All three movie views open the same info screen for the featured movie.
                if(getContext() instanceof BaseActivity)
                    ((BaseActivity)getContext()).trackEvent("Home Movie More Info Click", String.valueOf(homeItem.getMovie().getId()), "");

                getContext().startActivity(MovieInfoActivity.createIntent(getContext(), homeItem.getMovie()));
                break;
        }
    }

}
