/*
 * Shows the detail screen for one movie. The movie comes from a serialized intent extra or from
 * the last numeric path segment of a deep link, and full details are then fetched through a shared
 * request singleton. The result fills in the title, prices, the purchase, play and download
 * buttons, the crew, awards and story sections, and two horizontal lists of related and
 * recommended titles. A trailer player view sits in a holder frame, or becomes the whole content
 * view in landscape full screen. The flags validMovie, playerEnabled, playerInitialized,
 * fullScreen and crewBound decide which setup steps run in onCreate, onStart, the detail callback
 * and on configuration change.
 */
package com.minedor.tvnet.activity.movieinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mozillaonline.providers.DownloadManager;
import com.mozillaonline.providers.downloads.Helpers;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.list.adapter.LoadableRecyclerAdapter;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.dalvenor.framework.components.ui.textview.RTextView;
import com.dalvenor.framework.util.text.TextUtil;
import com.dalvenor.framework.font.FontLoader;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.comment.CommentActivity;
import com.minedor.tvnet.activity.download.DownloadListActivity;
import com.minedor.tvnet.activity.master.BasePaymentActivity;
import com.minedor.tvnet.activity.movieinfo.list.BooleanRequestHandler;
import com.minedor.tvnet.activity.movieinfo.list.BooleanRequest;
import com.minedor.tvnet.activity.movieinfo.dialog.DownloadSelectDialog;
import com.minedor.tvnet.activity.movieinfo.model.DownloadQuality;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movieinfo.recommended.RecommendedList;
import com.minedor.tvnet.activity.movieinfo.recommended.RecommendedSource;
import com.minedor.tvnet.activity.movieinfo.related.RelatedAdapter;
import com.minedor.tvnet.activity.movieinfo.related.RelatedList;
import com.minedor.tvnet.activity.movieinfo.related.RelatedSource;
import com.minedor.tvnet.activity.movieinfo.removal.RemoveFetcher;
import com.minedor.tvnet.activity.movieinfo.removal.RemoveLoader;
import com.minedor.tvnet.activity.movieinfo.filmview.VoidRequest;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.payment.MoviePurchaseHelper;
import com.minedor.tvnet.activity.person.Person;
import com.minedor.tvnet.activity.person.PersonGroup;
import com.minedor.tvnet.activity.person.PersonInfoActivity;
import com.minedor.tvnet.activity.player.MoviePlayerActivity;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.splash.SplashActivityNew;
import com.minedor.tvnet.application.FilmNetApplication;
import com.minedor.tvnet.components.ScreenUtils;
import com.minedor.tvnet.components.videoplayer.FilmnetMediaController;
import com.minedor.tvnet.components.videoplayer.VideoPlayer;
import com.minedor.tvnet.components.videoplayer.VideoPlayerView;
import com.minedor.tvnet.util.AppPrefs;
import com.minedor.tvnet.util.ItemSpacingDecoration;
import com.minedor.tvnet.util.folderchooser.FolderChooserDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MovieInfoActivity extends BasePaymentActivity implements View.OnClickListener, ErrorListener, FilmnetMediaController.FullScreenHandler, VideoPlayerView.VideoPlayerViewListener {
    private static final String TAG = MovieInfoActivity.class.getName();
    /**
     * The key starts with the full class name. createIntent writes the movie under it and
     * readIntent reads it back, so both must use this constant.
     */
    private static final String EXTRA_MOVIE = TAG + "_MOVIE_TAG";
    /**
     * Holds the quality chosen before the storage permission prompt. onRequestPermissionsResult
     * counts a grant only when this is non-null, and onPostResume passes it to beginDownload.
     */
    private DownloadQuality pendingDownload = null;
    private VideoPlayerView playerView;
    /**
     * playerEnabled false means the player and content views still wait for a detail result.
     * movieInfoCallback sets it back to true and builds both. onStop clears it, so the next result
     * after a restart rebuilds the released player. playerInitialized is set only when setupPlayer
     * succeeds. onStart reads it.
     */
    private boolean validMovie = true, fullScreen = false, playerEnabled = true, analyticsLogged = false, crewBound = false, pendingPermissionDownload = false, playerInitialized = false;
    private Button purchaseButton, downloadButton, playButton, addToListButton;
    /**
     * These request objects come from getInstance. setupCallbacks gives each its loader, and
     * onResume and onPause swap their result listeners, so each result reaches whichever listener
     * is attached when it arrives.
     */
    private BooleanRequest addToListRequest = BooleanRequest.getInstance();
    private RemoveLoader removeFromListRequest = RemoveLoader.getInstance();
    private ResultListener<Boolean> addToListCallback, removeFromListCallback;
    private ResultListener<MovieInfo> movieInfoCallback;
    private MovieInfo movie;
    /**
     * setupCallbacks gives this object MovieInfoLoader and movieInfoCallback, so it delivers full
     * MovieInfo details for the current movie id.
     */
    private MovieRateManager movieInfoRequest = MovieRateManager.getInstance();
    private RecyclerView relatedRecyclerView, recommendedRecyclerView;
    private RelatedAdapter relatedAdapter, recommendedAdapter;
    private RelatedList relatedList;
    private RecommendedList recommendedList;
    private RatingBar ratingBar;
    private LinearLayout videoHolderFrame, crewHolder;
    /**
     * The decoration is shared by both recycler views. setupMovieContent removes it before adding
     * it, so repeated setup does not stack the spacing.
     */
    private ItemSpacingDecoration itemSpacingDecoration;
    private View awardsHeader, crewHeader, teaserHolder, teaserHeader, storyHeader;
    private TextView awardsText, storyText, ratingText, awardsExpand, crewExpand, storyExpand, teaserExpand, awardsHeaderText, crewHeaderText, storyHeaderText, teaserHeaderText;
    private ImageView storyIndicatorView, crewIndicatorView, awardsIndicatorView, teaserIndicatorView;
    private DownloadManager downloadManager;
    private ScrollView scrollView;
    private GoogleApiClient googleApiClient;

    /**
     * The movie travels as an extra under EXTRA_MOVIE. readIntent reads it back with
     * getSerializableExtra and then asks the server for full details.
     */
    public static Intent createIntent(Context context, MovieInfo movieInfo) {
        Intent intent = new Intent(context, MovieInfoActivity.class);
        intent.putExtra(EXTRA_MOVIE, movieInfo);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_info_activity);
        // Logo and icon are cleared so the action bar shows neither on this screen.
        getSupportActionBar().setDisplayUseLogoEnabled(false);


        getSupportActionBar().setLogo(null);
        getSupportActionBar().setIcon(null);

        // The client is only built here. It is connected and app indexing started when a detail
        // result arrives, and onStop ends indexing only if it is connected.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        itemSpacingDecoration = new ItemSpacingDecoration(this);
        // Callbacks and loaders must be wired before readIntent, because readIntent may call
        // onPaymentComplete, which executes movieInfoRequest at once.
        setupCallbacks();
        readIntent();
        // readIntent clears validMovie when it has finished the activity for a bad link or an
        // unverified user, so no setup runs then.
        if (validMovie) {
            recordMovieView();
            // Both readIntent paths that set a movie also clear playerEnabled. On those paths the
            // player and content are built later by movieInfoCallback, once full details exist.
            if (playerEnabled) {
                setupPlayer();
                setupMovieContent();
                trackContentView();
            }

            downloadManager = ((FilmNetApplication) getApplication()).getDownloadManager();
            scrollView = (ScrollView) findViewById(R.id.scroll_view);
            scrollView.scrollTo(0, scrollView.getTop());

        }
    }

    /**
     * Builds a new player view from the movie id, its trailer URL list and its advertisements. On
     * success playerInitialized is set. A NoSuchElementException from building or setting the
     * source disables the player instead.
     */
    protected void setupPlayer() {
        playerView = new VideoPlayerView(this);
        playerView.setFullScreenHandler(this);
        playerView.setVideoPlayerListener(this);
        try {
            VideoPlayer.StreamSource stream = new VideoPlayer.StreamSource(movie.getId(), movie.getTrailerUrlList(), null, true, movie.getAdvertisements());
            playerView.setVideoSource(stream);

            playerInitialized = true;


        } catch (NoSuchElementException e) {
            // With playerEnabled cleared, the next successful detail result in movieInfoCallback
            // calls setupPlayer again.
            playerEnabled = false;
            Toast.makeText(this, R.string.cannot_play_video, Toast.LENGTH_SHORT).show();
            trackEvent("Error", "player", "movieId:" + movie.getId() + " " + e.getMessage());
        }

    }

    /**
     * Creates the three result listeners and binds them and their loaders to the shared request
     * singletons. The list callbacks flip movie's in-list state and the button. The detail
     * callback swaps in the fetched movie.
     */
    private void setupCallbacks() {

        // onClick makes the button unclickable before it sends a request. Both outcomes here make
        // it clickable again, so a failed request does not leave it locked.
        addToListCallback = new ResultListener<Boolean>() {
            @Override
            public void onError(Exception e) {
                handleError(TAG, e);
                addToListButton.setClickable(true);
            }

            @Override
            public void onSuccess(Boolean result) {
                movie.setInMyList(true);
                updateAddToListButton();
                addToListButton.setClickable(true);
            }
        };

        removeFromListCallback = new ResultListener<Boolean>() {
            @Override
            public void onError(Exception e) {
                handleError(TAG, e);
                addToListButton.setClickable(true);
            }

            @Override
            public void onSuccess(Boolean result) {
                movie.setInMyList(false);
                updateAddToListButton();
                addToListButton.setClickable(true);
            }
        };

        // Only a FilmNetException with error code 404 ends the screen, with an invalid-link toast.
        // Any other error is passed to handleError and the screen stays open.
        movieInfoCallback = new ResultListener<MovieInfo>() {
            @Override
            public void onError(Exception e) {
                hideLoading();
                handleError(TAG, e);
                if (e instanceof FilmNetException) {
                    if (((FilmNetException) e).getErrorCode() == 404) {
                        Toast.makeText(MovieInfoActivity.this, R.string.invalid_movie_link_error, Toast.LENGTH_LONG).show();
                        validMovie = false;
                        finish();
                    }
                }
                hideLoading();
            }

            @Override
            public void onSuccess(MovieInfo result) {
                // A result is taken only when its id matches the current movie. For example, with
                // movie id 42 a result for id 42 is bound and a result for id 7 is dropped, so a
                // late reply for another screen sharing the singleton changes nothing.
                if (result != null && movie != null && movie.getId() == result.getId()) {
                    hideLoading();
                    result.setId(movie.getId());
                    // The fetched object replaces movie, so the advertisements held by the
                    // previous object are copied onto it first.
                    result.setAdvertisements(movie.getAdvertisements());
                    movie = result;
                    // On the first result, or the first after onStop, the player and content views
                    // do not exist or were released, so both are built here before details are
                    // bound.
                    if (!playerEnabled) {
                        playerEnabled = true;
                        setupPlayer();
                        setupMovieContent();
                    }
                    if (googleApiClient != null) {
                        googleApiClient.connect();
                        AppIndex.AppIndexApi.start(googleApiClient, buildAppIndexAction());
                    }
                    bindMovieDetails();
                    trackContentView();
                    hideLoading();
                }
            }
        };

        // Each singleton needs its loader before execute is called, and readIntent may execute
        // movieInfoRequest right after this method returns.
        addToListRequest.setLoader(BooleanRequestHandler.getInstance());
        addToListRequest.setResultListener(addToListCallback);
        removeFromListRequest.setLoader(RemoveFetcher.getInstance());
        removeFromListRequest.setResultListener(removeFromListCallback);
        movieInfoRequest.setLoader(MovieInfoLoader.getInstance());
        movieInfoRequest.setResultListener(movieInfoCallback);

    }

    /**
     * Called from onCreate, onPostCreate and every detail result. The analyticsLogged flag limits
     * the content-view event to one per activity instance.
     */
    private void trackContentView() {
        if (!analyticsLogged) {
            analyticsLogged = true;
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentId(String.valueOf(movie.getId()))
                    .putContentName(movie.getTitle())
                    .putContentType(movie.getType()));
        }

    }

    /**
     * Needs playerView from setupPlayer and the current layout, because it looks the views up
     * again. It runs after the first detail result, from onStart, and after a portrait
     * configuration change has inflated the layout again.
     */
    private void setupMovieContent() {
        findViews();
        bindMovieDetails();
        setClickListeners();
        videoHolderFrame = (LinearLayout) findViewById(R.id.movie_info_video_holder_frame);
        // The holder's width is known only after layout, so the player is sized in a one-shot
        // layout listener. For example, a width of 1080 gives a height of (int)(1080 / 1.78) =
        // 606.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener-removal method was renamed at Jelly Bean, so the older name is used
                // below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int width = videoHolderFrame.getWidth();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) (width / 1.78f));
                playerView.setLayoutParams(lp);
                playerView.setPlayerBackground(movie.getPlayerPicImage());
            }
        });

            // A view can have only one parent. The player is detached from its old parent, which
            // may be the previous layout or the full-screen content, before it is added to this
            // holder.
            videoHolderFrame.removeAllViews();
            if (playerView != null) {
                ViewGroup parent = (ViewGroup) playerView.getParent();
                if (parent != null) {
                    parent.removeView(playerView);
                }
                videoHolderFrame.addView(playerView);
            }

        // Lists are obtained per movie id and given data sources for that id, so a reused adapter
        // below reads this movie's list.
        relatedList = RelatedList.forId(movie.getId());
        relatedList.setDataSource(RelatedSource.getInstance(movie.getId()));
        recommendedList = RecommendedList.forId(movie.getId());
        recommendedList.setDataSource(RecommendedSource.getInstance(movie.getId()));
        // Adapters are made once per activity and reused when content is rebuilt. Their load
        // listeners are set again each time because onStop clears them.
        if (relatedAdapter == null) {
            relatedAdapter = new RelatedAdapter(3, relatedList, this, false);
        }
        relatedAdapter.setOnLoadCompleteListener(relatedLoadListener);
        // The horizontal layout manager is created with reverseLayout true, so items are laid out
        // starting from the end side.
        relatedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        relatedRecyclerView.setAdapter(relatedAdapter);
        relatedAdapter.setOnItemClickListener(relatedClickListener);
        relatedAdapter.setOnItemLongClickListener(relatedLongClickListener);

        if (recommendedAdapter == null) {
            recommendedAdapter = new RelatedAdapter(3, recommendedList, this, false);
        }
        recommendedAdapter.setOnLoadCompleteListener(recommendedLoadListener);
        recommendedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        recommendedRecyclerView.setAdapter(recommendedAdapter);
        recommendedAdapter.setOnItemClickListener(recommendedClickListener);
        recommendedAdapter.setOnItemLongClickListener(recommendedLongClickListener);


        relatedRecyclerView.removeItemDecoration(itemSpacingDecoration);
        relatedRecyclerView.addItemDecoration(itemSpacingDecoration);

        recommendedRecyclerView.removeItemDecoration(itemSpacingDecoration);
        recommendedRecyclerView.addItemDecoration(itemSpacingDecoration);

        // A list that already holds items is shown at once. An empty one is reloaded, and its load
        // listener shows or hides the section when the load ends.
        if (relatedList.size() != 0) {
            onRelatedLoaded(relatedAdapter);
        } else {
            reloadRelated();
        }

        if (recommendedList.size() != 0) {
            onRecommendedLoaded(recommendedAdapter);
        } else {
            reloadRecommended();
        }
    }

    /**
     * The indicator tags tell toggleSection which way to rotate and fade. Teaser gets 1 and the
     * other sections get 0.
     */
    private void findViews() {
        purchaseButton = (Button) findViewById(R.id.movie_info_purchase_bt);
        downloadButton = (Button) findViewById(R.id.movie_info_download_bt);
        awardsText = (TextView) findViewById(R.id.movie_info_awards_tv);
        storyText = (TextView) findViewById(R.id.movie_info_story_tv);
        teaserHolder = findViewById(R.id.movie_info_teaser_holder);
        crewHolder = (LinearLayout) findViewById(R.id.crew_holder);

        teaserHeader = findViewById(R.id.movie_info_teaser_header);
        awardsHeader = findViewById(R.id.movie_info_awards_header);
        crewHeader = findViewById(R.id.movie_info_crew_header);
        storyHeader = findViewById(R.id.movie_info_story_header);
        storyExpand = (TextView) findViewById(R.id.movie_info_story_expand);
        awardsExpand = (TextView) findViewById(R.id.movie_info_awards_expand);
        crewExpand = (TextView) findViewById(R.id.movie_info_crew_expand);
        teaserExpand = (TextView) findViewById(R.id.movie_info_teaser_expand);
        storyIndicatorView = (ImageView) findViewById(R.id.movie_info_story_indicator_iv);
        storyIndicatorView.setTag(0);
        awardsIndicatorView = (ImageView) findViewById(R.id.movie_info_awards_indicator_iv);
        awardsIndicatorView.setTag(0);
        crewIndicatorView = (ImageView) findViewById(R.id.movie_info_crew_indicator_iv);
        crewIndicatorView.setTag(0);
        teaserIndicatorView = (ImageView) findViewById(R.id.movie_info_teaser_indicator_iv);
        teaserIndicatorView.setTag(1);
        storyHeaderText = (TextView) findViewById(R.id.movie_info_story_header_tv);
        awardsHeaderText = (TextView) findViewById(R.id.movie_info_awards_header_tv);
        crewHeaderText = (TextView) findViewById(R.id.movie_info_crew_header_tv);
        teaserHeaderText = (TextView) findViewById(R.id.movie_info_teaser_header_tv);
        addToListButton = (Button) findViewById(R.id.movie_info_add_list_bt);
        ratingBar = (RatingBar) findViewById(R.id.movie_info_rb);
        ratingText = (TextView) findViewById(R.id.movie_info_rating);
        playButton = (Button) findViewById(R.id.movie_info_play_bt);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        relatedRecyclerView = (RecyclerView) findViewById(R.id.movie_info_related_rv);
        recommendedRecyclerView = (RecyclerView) findViewById(R.id.movie_info_recommended_rv);

    }


    @SuppressLint("SetTextI18n")
    private void bindMovieDetails() {
        if (!fullScreen) {
            TextView title = (TextView) findViewById(R.id.movie_info_title_tv);
            title.setText(movie.getTitle());
            showFullTextOnEllipsis(title, movie.getTitle());

            TextView desc = (TextView) findViewById(R.id.movie_info_description_tv);
            desc.setText(movie.getDescription());
            showFullTextOnEllipsis(desc, movie.getDescription());

            TextView viewCount = (TextView) findViewById(R.id.movie_info_view_count);
            viewCount.setText(getString(R.string.view_count, movie.getViews()));
            // An empty genre hides the genre view instead of showing blank text.
            if (TextUtils.isEmpty(movie.getGenre())) {
                findViewById(R.id.movie_info_genre).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.movie_info_genre)).setText(movie.getGenre());
            }

            bindPriceViews();
            // The fantastic charge is shown only when it is non-zero and the screen is in
            // portrait. The value is divided by 10 before the currency label is added.
            if (movie.getFantasticCharge() != 0) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    TextView fantasticPrice = (TextView) findViewById(R.id.movie_info_fantastic_tv);
                    fantasticPrice.setVisibility(View.VISIBLE);
                    fantasticPrice.setText(getString(R.string.fantastic_charge) + ": " + movie.getFantasticCharge() / 10 + " " + getString(R.string.tomans));
                }
            }
            // The crew header shows only when agents exist. bindCrew may still hide it if every
            // group is empty.
            if (movie.getAgents() != null && movie.getAgents().size() != 0) {
                crewHeader.setVisibility(View.VISIBLE);
                bindCrew();
            } else {
                crewHeader.setVisibility(View.GONE);
            }

            // Awards that are empty or a single space count as missing, and the whole awards
            // header is hidden.
            if (!TextUtils.isEmpty(movie.getAwards()) && !movie.getAwards().equals(" ")) {
                awardsText.setText(movie.getAwards());
            } else {
                awardsHeader.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(movie.getStory())) {
                storyHeader.setVisibility(View.GONE);
                storyText.setVisibility(View.GONE);
            } else {
                storyText.setText(movie.getStory());
            }

            // The poster's layout width is set to the grid item width, and the image is requested
            // at that same width.
            ImageView posterImage = (ImageView) findViewById(R.id.movie_info_iv);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) posterImage.getLayoutParams();
            params.width = ScreenUtils.getGridItemWidth();
            PausableImageLoader.getInstance().displayImage(movie.getImage().getUrlWithWidth(ScreenUtils.getGridItemWidth()), posterImage);

            updateAddToListButton();

            findViewById(R.id.movie_info_iv).setOnClickListener(this);

            // A rate of exactly 0 shows "--". Other rates use one optional decimal, so 3.0 shows
            // as "3" and 3.46 as "3.5".
            ratingBar.setRating(movie.getRate());
            if (movie.getRate() == 0.0f) {
                ratingText.setText(TextUtil.normalize(getString(R.string.rate) + ": -- "));
            } else {
                ratingText.setText(TextUtil.normalize(getString(R.string.rate) + ": " + new DecimalFormat("#.#").format(movie.getRate()) + " "));
            }
        }
    }

    /**
     * First picks the button and price visibility from sale state: coming soon, free, bought,
     * subscription, discount or plain price. Later checks can then only hide things. For example,
     * a bought, playable movie with downloads shows price, play and download and hides purchase.
     * An unbought, purchasable movie that lacks payment flag 5 ends with the purchase button
     * hidden.
     */
    private void bindPriceViews() {
        TextView price = (TextView) findViewById(R.id.movie_info_price_tv);
        TextView secondPriceView = (TextView) findViewById(R.id.movie_info_second_price_tv);
        String purchaseText = getString(R.string.purchase);
        int playVisibility = View.GONE, purchaseVisibility = View.GONE, downloadVisibility = View.GONE, priceVisibility = View.GONE, icon = R.drawable.ic_shop_accent_36dp;
        boolean clickable = true;
        SpannableString priceT = null;
        if (movie.isComingSoon()) {
            if (movie.isBought()) {
                clickable = false;
                purchaseText = getString(R.string.pre_ordered);
                purchaseVisibility = View.VISIBLE;
                icon = R.drawable.ic_timelapse_black_36dp;
            } else if (movie.isPreBuyable() && !movie.isFree() && movie.isPurchasable()) {
                clickable = true;
                purchaseText = getString(R.string.pre_buy);
                purchaseVisibility = View.VISIBLE;
                priceT = movie.getPriceText(this);
            } else {
                purchaseText = getString(R.string.coming_soon);
                purchaseVisibility = View.VISIBLE;
                icon = R.drawable.ic_timelapse_black_36dp;
                clickable = false;
            }
        } else {
            if (movie.isFree()) {
                priceT = new SpannableString(getString(R.string.free));
                playVisibility = View.VISIBLE;
                downloadVisibility = View.VISIBLE;
                priceVisibility = View.VISIBLE;
            } else {
                if (movie.isBought()) {
                    priceVisibility = View.VISIBLE;
                    playVisibility = View.VISIBLE;
                    downloadVisibility = View.VISIBLE;
                    priceT = movie.getPriceText(this);
                } else if (movie.isSpecialPayment()) {
                    purchaseText = getString(R.string.subscription_purchase);
                    purchaseVisibility = View.VISIBLE;
                } else if (movie.hasDiscount()) {
                    priceT = movie.getPriceText(this);
                    purchaseVisibility = View.VISIBLE;
                } else {
                    priceT = movie.getPriceText(this);
                    priceVisibility = View.VISIBLE;
                    purchaseVisibility = View.VISIBLE;
                }
            }

        }

        // The download button needs both a sale state that allows it and at least one download.
        if (!movie.hasDownloads()) {
            downloadVisibility = View.GONE;
        }

        // A non-purchasable title that is not coming soon loses purchase text and button, and also
        // loses its price unless it is free.
        if (!movie.isPurchasable() && !movie.isComingSoon()) {
            purchaseText = null;
            purchaseVisibility = View.GONE;
            if (!movie.isFree()) {
                priceVisibility = View.GONE;
            }
        }

        if (!movie.isPlayable()) {
            playVisibility = View.GONE;
        }

        // For titles that are neither subscription nor coming soon, purchase needs both payment
        // flag 5 and credit payment to be enabled.
        if (!movie.isSpecialPayment() && !movie.isComingSoon() && (!movie.hasPaymentFlag5() || !movie.isCreditPaymentEnabled())) {
            purchaseVisibility = View.GONE;
        }

        // The font span covers the whole price text, and the same spanned text goes to both price
        // views.
        if (priceT != null) {
            priceT.setSpan(new RTypefaceSpan(FontLoader.getTypeface(getAssets(), "byekan.ttf")), 0, priceT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondPriceView.setText(priceT);
            price.setText(priceT);
        }

        secondPriceView.setVisibility(priceVisibility);
        downloadButton.setVisibility(downloadVisibility);
        playButton.setVisibility(playVisibility);
        if (playVisibility == View.VISIBLE) {
            price.setVisibility(View.GONE);
        }
        // The main price view follows the purchase button's visibility. secondPriceView carries
        // priceVisibility.
        price.setVisibility(purchaseVisibility);
        purchaseButton.setVisibility(purchaseVisibility);
        purchaseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, icon), null);
        // An empty or null purchaseText, as set for non-purchasable titles, hides the button
        // whatever purchaseVisibility was.
        if (!TextUtils.isEmpty(purchaseText)) {
            purchaseButton.setText(purchaseText);
        } else {
            purchaseButton.setVisibility(View.GONE);
        }
        // Pre-ordered and coming-soon states set clickable to false, which also greys the button
        // out through setEnabled.
        purchaseButton.setClickable(clickable);
        purchaseButton.setEnabled(clickable);
    }

    private void bindCrew() {
        // crewBound keeps crew rows from being added twice when details are bound again after the
        // movie info loads. Leaving full screen or rotating to portrait clears the flag, because
        // the content view is inflated again.
        if (!crewBound) {
            crewBound = true;
            // One dip converted to pixels, truncated to an int. At a density of 3.0 each person
            // row gets 3 px above and below.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(0, margin, 0, margin);

            // Empty groups add nothing. If no group had entries, the header and holder are hidden
            // even though agents was non-empty.
            boolean added = false;
            for (PersonGroup group : movie.getAgents()) {
                if (!group.isEmpty()) {
                    RTextView title = (RTextView) getLayoutInflater()
                            .inflate(R.layout.crew_header, null);
                    title.setText(group.getName());
                    crewHolder.addView(title);
                    for (Person person : group.getPersonList()) {
                        RTextView personView = (RTextView) getLayoutInflater()
                                .inflate(R.layout.crew_item, null);
                        personView.setText(person.getName());
                        personView.setLayoutParams(rowParams);
                        personView.setOnClickListener(personClickListener);
                        // personClickListener reads this tag to open the person's screen.
                        personView.setTag(person);
                        crewHolder.addView(personView);
                    }
                    added = true;
                }
            }
            if (!added) {
                crewHeader.setVisibility(View.GONE);
                crewHolder.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The click handler is attached only when the last visible line is cut off with an ellipsis.
     * Text that fits is not clickable. The listener removes itself once the text is laid out; each
     * bind adds a new one for its text.
     */
    private void showFullTextOnEllipsis(final TextView textView, final String text) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = textView.getLayout();
                if (layout != null) {
                    // The listener stays registered until a layout exists, and only then removes
                    // itself and checks the last line for an ellipsis.
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int lines = layout.getLineCount();
                    if (lines > 0)
                        if (layout.getEllipsisCount(lines - 1) > 0) {
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new DescriptionDialog(MovieInfoActivity.this, text).show();
                                }
                            });
                        }
                }
            }
        });
    }

    /**
     * In portrait outside full screen, the layout is inflated again and rebuilt. crewBound is
     * cleared because the new crew holder is empty. In full screen only the action bar is hidden
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !fullScreen) {
            hideActionBarIfNeeded();
            setContentView(R.layout.movie_info_activity);
            crewBound = false;
            setupMovieContent();
        } else {
            if (fullScreen && getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * Back in full screen returns to the normal layout instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (!fullScreen) {
            super.onBackPressed();
        } else {
            fullScreen = false;
            setFullScreenMode(false);
        }
    }

    /**
     * The icon and label follow movie.isInMyList(), which the list callbacks change only after the
     * server reports success.
     */
    private void updateAddToListButton() {
        if (movie.isInMyList()) {
            Drawable topIcon = ContextCompat.getDrawable(this, R.drawable.ic_list_added_selector);
            addToListButton.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
            addToListButton.setText(R.string.added_to_list);
        } else {
            Drawable topIcon = ContextCompat.getDrawable(this, R.drawable.ic_list_selector);
            addToListButton.setCompoundDrawablesWithIntrinsicBounds(null, topIcon, null, null);
            addToListButton.setText(R.string.add_to_list);
        }

    }

    /**
     * A comment count of 0 leaves the layout's label. For example, 7 gives "(7) " before the
     * label, and 100 or more gives "(99+)".
     */
    private void setClickListeners() {
        awardsHeader.setOnClickListener(this);
        crewHeader.setOnClickListener(this);
        teaserHeader.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        storyHeader.setOnClickListener(this);
        Button comment = (Button) findViewById(R.id.movie_info_comment_bt);
        if (movie.getCommentCount() != 0) {
            if (movie.getCommentCount() >= 100) {
                comment.setText("(99+) " + getString(R.string.comment));
            } else {
                comment.setText("(" + movie.getCommentCount() + ") " + getString(R.string.comment));
            }
        }
        comment.setOnClickListener(this);
        findViewById(R.id.movie_info_share_bt).setOnClickListener(this);
        findViewById(R.id.movie_info_rate_ll).setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        addToListButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // The download_bt case handles views from DownloadSelectDialog, which gets this activity
        // as its click listener. Their tag must hold the DownloadQuality to start.
        switch (v.getId()) {
            case R.id.download_bt:
                startDownload((DownloadQuality) v.getTag());
                break;
            case R.id.movie_info_download_bt:
                showDownloadSelector();
                break;
            case R.id.movie_info_add_list_bt:
                addToListButton.setClickable(false);
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("movieId", String.valueOf(movie.getId())));
                // The current in-list state picks remove or add. Both send the same movieId
                // parameter.
                if (movie.isInMyList()) {
                    removeFromListRequest.execute(params);
                } else {
                    addToListRequest.execute(params);
                }
                break;
            case R.id.movie_info_share_bt:
                trackEvent("Share", String.valueOf(movie.getId()), "");
                Answers.getInstance().logShare(new ShareEvent()
                        .putContentId(String.valueOf(movie.getId()))
                        .putContentName(movie.getTitle())
                        .putContentType(movie.getType()));
                // The shared text holds the normalized title and a film page address ending in the
                // movie id, and the chooser title is also normalized.
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, TextUtil.normalize("\"" + movie.getTitle() + "\" را در ویدیوستان تماشا کنید:\nhttp://videostan.example/film/" + movie.getId()));
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, TextUtil.normalize("اشتراک فیلم")));
                break;
            case R.id.movie_info_comment_bt:
                startActivity(CommentActivity.createIntent(this, movie.getId()));
                break;
            case R.id.movie_info_purchase_bt:
                // A user who is not logged in is sent to the base class login flow and no purchase
                // starts.
                if (UserSession.getInstance().isLoggedIn()) {
                    new MoviePurchaseHelper().startPurchase(this, movie);
                } else {
                    super.requestLogin();
                    break;
                }
                break;
            case R.id.movie_info_play_bt:
                trackEvent("Movie Play", String.valueOf(movie.getId()), "");
                // Request code 213 is checked in onActivityResult to decide whether to offer a
                // rating after playback.
                startActivityForResult(MoviePlayerActivity.createIntent(this, movie), 213);
                break;
            case R.id.movie_info_iv:
                startActivity(FullScreenImageActivity.getStartIntent(this, movie.getImage().getDefaultUrl(true)));
                break;
            case R.id.movie_info_rate_ll:
                RateMovieDialog rateMovieDialog = new RateMovieDialog(this, movie);
                rateMovieDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the rating dialog refetches details and reloads both lists,
                        // so a new rating shows on this screen.
                        onPaymentComplete();
                    }
                });
                rateMovieDialog.show();
                break;
            case R.id.movie_info_story_header:
                // Each section toggle pauses the trailer before expanding or collapsing.
                playerView.pausePlayback();
                toggleSection(storyHeader, storyExpand, storyText, storyIndicatorView, storyHeaderText);
                break;
            case R.id.movie_info_crew_header:
                playerView.pausePlayback();
                toggleSection(crewHeader, crewExpand, crewHolder, crewIndicatorView, crewHeaderText);
                break;
            case R.id.movie_info_awards_header:
                playerView.pausePlayback();
                toggleSection(awardsHeader, awardsExpand, awardsText, awardsIndicatorView, awardsHeaderText);
                break;
            case R.id.movie_info_teaser_header:
                playerView.pausePlayback();
                toggleSection(teaserHeader, teaserExpand, teaserHolder, teaserIndicatorView, teaserHeaderText);
                break;
        }
    }

    private void showDownloadSelector() {
        new DownloadSelectDialog(this, movie, this).show();
    }

    /**
     * A serialized extra is used as is and full details are fetched. A VIEW deep link needs a
     * verified user and a known authority, and its id is the last path segment that parses as an
     * integer. For example, segments film, 1234, some-title give 1234, and segments 12 and 34 give
     * 34. An id of 0 shows an error and finishes.
     */
    private void readIntent() {
        if (getIntent().hasExtra(EXTRA_MOVIE)) {
            movie = (MovieInfo) getIntent().getSerializableExtra(EXTRA_MOVIE);
            playerEnabled = false;
            onPaymentComplete();
        } else {
            String action = getIntent().getAction();
            Uri data = getIntent().getData();
            if (data != null && Intent.ACTION_VIEW.equals(action)) {
                // Unverified users go to the splash screen and this screen finishes without
                // loading anything.
                if (!UserSession.getInstance().isVerified()) {
                    startActivity(new Intent(this, SplashActivityNew.class));
                    finish();
                    validMovie = false;
                } else {
                    int id = 0;
                    if (data.getAuthority().equalsIgnoreCase("videostan.example") || data.getAuthority().equalsIgnoreCase("www.videostan.example") || data.getAuthority().equalsIgnoreCase("film")) {
                        for (String segment : data.getPathSegments()) {
                            try {
                                id = Integer.parseInt(segment);
                            } catch (NumberFormatException e) {
                                // segments that are not numbers are skipped
                            }

                        }
                    }

                    if (id != 0) {
                        trackEvent("deep link", "movie", data.toString());
                        if (UserSession.getInstance().isVerified()) {
                            movie = new MovieInfo(id);
                            showLoading();
                            playerEnabled = false;
                            onPaymentComplete();
                        } else {
                            startActivity(new Intent(this, SplashActivityNew.class));
                            finish();
                        }
                    } else {
                        trackEvent("deep link", "error", data.toString());
                        Toast.makeText(this, R.string.invalid_movie_link_error, Toast.LENGTH_LONG).show();
                        validMovie = false;
                        finish();
                    }
                }
            }
        }
    }

    /**
     * The content's visibility picks collapse or expand, and the indicator's tag picks the
     * direction. With tag 0, collapsing rotates from 180 to 360 degrees and reverses the
     * background transition, and expanding rotates from 0 to 180 and starts it. Tag 1 swaps the
     * two. setFillAfter keeps the arrow at its final angle.
     */
    private void toggleSection(View headerView, TextView expand, View content, ImageView indicatorView, TextView headerText) {
        int duration = getResources().getInteger(R.integer.header_fade_animation_time);
        int animationType = (int) indicatorView.getTag();
        TransitionDrawable background = (TransitionDrawable) headerView.getBackground();
        if (content.getVisibility() == View.VISIBLE) {
            expand.setText(getString(R.string.show));
            content.setVisibility(View.GONE);
            RotateAnimation rotation;
            if (animationType == 1) {
                rotation = new RotateAnimation(0.0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                background.startTransition(duration);
            } else {
                rotation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                background.reverseTransition(duration);
            }
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setDuration(duration);
            rotation.setRepeatCount(0);
            rotation.setFillAfter(true);
            indicatorView.startAnimation(rotation);
            expand.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
            headerText.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        } else {
            expand.setText(getString(R.string.collapse));
            content.setVisibility(View.VISIBLE);
            RotateAnimation rotation;
            if (animationType == 1) {
                rotation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                background.reverseTransition(duration);

            } else {
                rotation = new RotateAnimation(0.0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                background.startTransition(duration);

            }
            rotation.setDuration(duration);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setFillAfter(true);
            indicatorView.startAnimation(rotation);
            expand.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
            headerText.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Request objects are shared singletons. Detaching the listeners on pause, before the next
        // screen's onResume attaches its own, keeps late results from reaching this activity;
        // onResume attaches them again.
        if (addToListRequest != null)
            addToListRequest.setResultListener(null);

        if (removeFromListRequest != null)
            removeFromListRequest.setResultListener(null);

        if (movieInfoRequest != null)
            movieInfoRequest.setResultListener(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.stopPlayback();
            playerView.releasePlayer();
        }
        playerEnabled = false;
        if (relatedAdapter != null) {
            relatedAdapter.setOnLoadCompleteListener(null);

        }
        if (recommendedAdapter != null) {
            recommendedAdapter.setOnLoadCompleteListener(null);
        }
        if (googleApiClient != null && movie != null && validMovie) {
            if (googleApiClient.isConnected()) {
                AppIndex.AppIndexApi.end(googleApiClient, buildAppIndexAction());
                googleApiClient.disconnect();
            }

        }
    }

    /**
     * Attaches again what onPause and onStop removed, then refetches details and reloads both
     * lists, so a purchase made on another screen shows up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (addToListRequest != null)
            addToListRequest.setResultListener(addToListCallback);

        if (removeFromListRequest != null)
            removeFromListRequest.setResultListener(removeFromListCallback);

        if (movieInfoRequest != null)
            movieInfoRequest.setResultListener(movieInfoCallback);

        if (recommendedAdapter != null) {
            recommendedAdapter.setOnLoadCompleteListener(recommendedLoadListener);
        }
        if (relatedAdapter != null) {
            relatedAdapter.setOnLoadCompleteListener(relatedLoadListener);

        }
        onPaymentComplete();
    }

    private void reloadRelated() {
        if (relatedAdapter != null) {
            relatedAdapter.reload();
        }
    }

    private void reloadRecommended() {
        if (recommendedAdapter != null) {
            recommendedAdapter.reload();
        }
    }

    @Override
    public void onPaymentComplete() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("movieId", String.valueOf(movie.getId())));
        movieInfoRequest.setResultListener(movieInfoCallback);
        movieInfoRequest.execute(params);
        reloadRecommended();
        reloadRelated();
    }

    /**
     * With the storage permission, the folder chooser opens at once. Otherwise the option is saved
     * in pendingDownload and permission is requested with code 702, either directly or after a
     * rationale dialog whose OK button makes the request.
     */
    private void startDownload(final DownloadQuality option) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            trackEvent("download", "permission granted","");
            beginDownload(option);
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.download_permission_desc)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingDownload = option;
                                ActivityCompat.requestPermissions(MovieInfoActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        702);
                            }
                        }).show();
                trackEvent("download", "permission asked","");

            } else {
                pendingDownload = option;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        702);
            }
        }
    }

    /**
     * Opens a folder chooser that starts at the last saved path, or an empty path the first time.
     * On selection it saves the path, builds the download URL from the option's base URL, movie
     * id, session token and bitrate, enqueues it, records a MovieRef for the download id and opens
     * the download list.
     */
    private void beginDownload(final DownloadQuality option) {
        final SharedPreferences prefs = getSharedPreferences("downloadpath", MODE_PRIVATE);
        final FolderChooserDialog dialog = FolderChooserDialog.newInstance("VideostanDownloads", prefs.getString("downloadPath", ""), false);
        dialog.setOnFolderSelectedListener(new FolderChooserDialog.OnFolderSelectedListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFolderSelected(@NonNull String path) {
                prefs.edit().putString("downloadPath", path).apply();

                trackEvent("Movie Downaload", String.valueOf(movie.getId()), String.valueOf(option.getKbps()));
                String url = option.getUrl() + "DownloadByTokenHandler.ashx?movieId=" + movie.getId()
                        + "&key=" + UserSession.getInstance().getToken()
                        + "&kbps=" + option.getKbps()
                        + "&Client_Type=1";
                trackEvent("Download", String.valueOf(movie.getId()), "");
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(TextUtil.normalize(movie.getTitle()));
                request.setDescription(TextUtil.normalize(getString(R.string.app_name)));

                final String folder = path + File.separator;
                // The file name is the movie title plus the bitrate, with any path separator in
                // the title replaced so the file stays in the chosen folder. When the unique-name
                // helper fails, .mp4 is appended directly, which may overwrite an existing file of
                // the same name.
                String newName = folder + movie.getTitle().replace(File.separatorChar, '_') + "_" + option.getKbps();
                try {
                    newName = Helpers.chooseUniqueFilename(0, newName, ".mp4", false);
                } catch (Helpers.GenerateSaveFileError e) {
                    Log.w(TAG, "can not generate filename", e);
                    newName = newName + ".mp4";
                }
                // The name handed to the download manager is the chosen path with the folder
                // prefix removed. For example, folder /sdcard/Movies/, title A/B and 800 kbps give
                // A_B_800, and if the helper returns A_B_800.mp4 the encoded file name is
                // A_B_800.mp4.
                Uri dest = Uri.fromFile(new File(folder));

                String fileName = newName.replace(folder, "");
                request.setDestinationUri(Uri.withAppendedPath(dest, Uri.encode(fileName)));
                final long downloadId = downloadManager.enqueue(request);
                // The application-wide list links the download id to the chosen quality for other
                // screens to read.
                FilmNetApplication.getDownloadRefs().add(new MovieRef(option, downloadId));
                startActivity(new Intent(MovieInfoActivity.this, DownloadListActivity.class));
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * A grant only sets a flag. The folder chooser, a dialog fragment, is shown once the activity
     * has resumed, when fragment transactions are allowed again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pendingPermissionDownload) {
            pendingPermissionDownload = false;
            beginDownload(pendingDownload);
        }
    }

    /**
     * Only request code 702 is handled here. A grant counts only with a saved pendingDownload, so
     * a grant without one also ends in the denial toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == 702) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && pendingDownload != null) {
                pendingPermissionDownload = true;
            } else {
                Toast.makeText(this, R.string.permission_deny_message, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onFullScreenToggle() {
        fullScreen = !fullScreen;
        setFullScreenMode(fullScreen);
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Entering full screen locks landscape, sets the window flags and makes the player the whole
     * content view, which drops the details layout, so crewBound is cleared. Leaving locks
     * portrait. Callers clear fullScreen first, so onConfigurationChanged inflates and rebuilds
     * the details layout when portrait arrives.
     */
    private void setFullScreenMode(boolean fullScreen) {
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null) {
            parent.removeView(playerView);
        }
        hideActionBarIfNeeded();
        if (fullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            videoHolderFrame.removeAllViews();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            playerView.setLayoutParams(params);
            setContentView(playerView);
            crewBound = false;
            enterFullScreenUi();
            playerView.resumePlayback();
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            showStatusBar(true);
            showToolbar(false);
            playerView.resumePlayback();
        }
    }

    /**
     * Playback stopping while in full screen returns to the details layout.
     */
    @Override
    public void onPlayerStopped(VideoPlayerView videoPlayer) {
        if (fullScreen) {
            fullScreen = false;
            setFullScreenMode(false);
        }
    }

    @Override
    public void onPlayerStarted(VideoPlayerView videoPlayer) {

    }

    @Override
    public void onPlayerPaused(VideoPlayerView videoPlayer) {

    }

    @Override
    public void onPlayerResumed(VideoPlayerView videoPlayer) {

    }

    @Override
    public void onPlayerReleased(VideoPlayerView videoPlayer) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!playerInitialized && playerEnabled) {
            setupPlayer();
            setupMovieContent();
        }
    }

    @Override
    protected String getScreenName() {
        return "Movie Info";
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        scrollView.scrollTo(0, scrollView.getTop());
        trackEvent("Movie", "View", String.valueOf(movie.getId()));
        trackContentView();
    }

    @Override
    public void onError(Exception e) {
        handleError(TAG, e);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (relatedAdapter != null) {
            relatedAdapter.setErrorListener(null);
            relatedAdapter.setOnLoadCompleteListener(null);
            relatedAdapter.setDataSource(null);
            relatedAdapter.setLoadCallback(null);
        }
        if (relatedAdapter != null) {
            recommendedAdapter.setErrorListener(null);
            recommendedAdapter.setOnLoadCompleteListener(null);
            recommendedAdapter.setDataSource(null);
            recommendedAdapter.setLoadCallback(null);
        }
        if (relatedList != null) {
            relatedList.release();
        }
        if (recommendedList != null) {
            recommendedList.release();
        }
    }

    /**
     * Skipped in full screen because these views are not in the content view then. With items, the
     * spinner is made invisible and the list shown. With none, the whole related section is
     * hidden.
     */
    private void onRelatedLoaded(RecyclerView.Adapter adapter) {
        if (!fullScreen) {
            if (adapter.getItemCount() != 0) {
                findViewById(R.id.movie_info_pb).setVisibility(View.INVISIBLE);
                findViewById(R.id.movie_info_related_rv).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.movie_info_related_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Follows the same rules as onRelatedLoaded, applied to the recommended section's spinner,
     * list and layout.
     */
    private void onRecommendedLoaded(RecyclerView.Adapter adapter) {
        if (!fullScreen) {

            if (adapter.getItemCount() != 0) {
                findViewById(R.id.movie_recommended_pb).setVisibility(View.INVISIBLE);
                findViewById(R.id.movie_info_recommended_rv).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.movie_info_recommended_layout).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Returns null unless the movie has a title and a description. The URL slug turns spaces into
     * dashes, one pass of double dashes into one, and the Arabic comma into a colon. For example,
     * "Big  Fish" becomes Big--Fish and then Big-Fish.
     */
    private Action buildAppIndexAction() {
        Action action = null;
        if (movie != null && movie.getTitle() != null && movie.getDescription() != null) {
            Thing object = new Thing.Builder()
                    .setName(movie.getTitle())
                    .setDescription(movie.getDescription())
                    .setUrl(Uri.parse("http://videostan.example/film/" + movie.getId() + "/" + movie.getTitle().replace(" ", "-").replace("--", "-").replace("،", ":")))
                    .build();
            action = new Action.Builder(Action.TYPE_VIEW)
                    .setObject(object)
                    .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                    .build();

        }

        return action;

    }

    /**
     * After the player opened with code 213 returns, a movie with no user rate gets the rating
     * dialog on a random half of returns. This happens only while the shr preference is true,
     * which it is by default.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 213) {
            if (movie.getUserRate() == 0) {
                Random random = new Random();
                if (random.nextBoolean()) {
                    SharedPreferences rate = AppPrefs.getPreferences(this, "rate", Context.MODE_PRIVATE);
                    if (rate.getBoolean("shr", true)) {
                        new RateMovieDialog(this, movie, true).show();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the movie id as a view record. No result listener is set here, so the outcome is not
     * handled on this screen.
     */
    private void recordMovieView() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("movieId", String.valueOf(movie.getId())));
        VoidRequest.getInstance().execute(params);
    }

    /**
     * The clicked view's adapter position picks the item. Movies open another detail screen,
     * serials open a category list, and packages open the package screen. Items of any other kind,
     * or null, do nothing.
     */
    private LoadableRecyclerAdapter.OnItemClickListener relatedClickListener = new LoadableRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (relatedAdapter != null && relatedRecyclerView != null) {
                final MovieInfo item = relatedAdapter.getMovie(relatedRecyclerView.getChildAdapterPosition(view));
                if (item != null) {
                    if (item.isMovie()) {
                        startActivity(createIntent(MovieInfoActivity.this, item));
                    } else if (item.isSerial()) {
                        startActivity(MovieListActivity.createCategoryIntent(MovieInfoActivity.this, item.getTitle(), 2, item.getId()));
                    } else if (item.isPackage()) {
                        startActivity(PackageActivity.newIntent(MovieInfoActivity.this, item));
                    }
                }
            }
        }
    };

    /**
     * Shows a quick info dialog for the long-pressed item and consumes the event. It returns false
     * only when the adapter or list is not set.
     */
    private LoadableRecyclerAdapter.OnItemLongClickListener relatedLongClickListener = new LoadableRecyclerAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(View v) {
            if (relatedAdapter != null && relatedRecyclerView != null) {
                new MovieInfoDialog(MovieInfoActivity.this, relatedAdapter.getMovie(relatedRecyclerView.getChildAdapterPosition(v))).show();
                return true;
            }
            return false;
        }
    };

    private LoadableRecyclerAdapter.OnItemClickListener recommendedClickListener = new LoadableRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (recommendedAdapter != null && recommendedRecyclerView != null) {
                final MovieInfo item = recommendedAdapter.getMovie(recommendedRecyclerView.getChildAdapterPosition(view));
                if (item != null) {
                    if (item.isMovie()) {
                        startActivity(createIntent(MovieInfoActivity.this, item));
                    } else if (item.isSerial()) {
                        startActivity(MovieListActivity.createCategoryIntent(MovieInfoActivity.this, item.getTitle(), 2, item.getId()));
                    } else if (item.isPackage()) {
                        startActivity(PackageActivity.newIntent(MovieInfoActivity.this, item));
                    }
                }
            }
        }
    };

    private LoadableRecyclerAdapter.OnItemLongClickListener recommendedLongClickListener = new LoadableRecyclerAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(View v) {
            if (recommendedAdapter != null && recommendedRecyclerView != null) {
                new MovieInfoDialog(MovieInfoActivity.this, recommendedAdapter.getMovie(recommendedRecyclerView.getChildAdapterPosition(v))).show();
                return true;
            }
            return false;
        }
    };

    /**
     * Uses the Person that bindCrew stored in the row's tag.
     */
    private View.OnClickListener personClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(PersonInfoActivity.createIntent(MovieInfoActivity.this, (Person) v.getTag()));
        }
    };

    /**
     * Called when a related list load finishes and passes the adapter on. onStop detaches this
     * listener and onResume and setupMovieContent attach it again.
     */
    private LoadableRecyclerAdapter.OnLoadCompleteListener relatedLoadListener = new LoadableRecyclerAdapter.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(RecyclerView.Adapter adapter, boolean hasMore) {
            onRelatedLoaded(adapter);
        }
    };
    private LoadableRecyclerAdapter.OnLoadCompleteListener recommendedLoadListener = new LoadableRecyclerAdapter.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(RecyclerView.Adapter adapter, boolean hasMore) {
            onRecommendedLoaded(adapter);

        }
    };
}
