/*
 * Shows one package, a MovieInfo that groups films: a header with image, title, description,
 * price, purchase button, rating, view count and add-to-list toggle, and a three-column grid of
 * the package's films. The grid pages through a PackageCache fed by a PackageFilmLoader for the
 * same id. A package comes either as a serialized MovieInfo from newIntent or as a VIEW deep link
 * whose last numeric path segment is the id. Either route clears detailsShown, so the first
 * onPaymentComplete fetches full info through the shared MovieRateManager, and packageInfoCallback
 * swaps in the result and fills the header. The request services are app-wide singletons, so their
 * callbacks are attached in initCallbacks and onResume and detached in onStop.
 */
package com.minedor.tvnet.activity.promotionpackage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dalvenor.framework.util.text.TextUtil;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.dalvenor.framework.components.list.adapter.LoadableRecyclerAdapter;
import com.dalvenor.framework.components.ui.recyclerview.RtlGridLayoutManager;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.comment.CommentActivity;
import com.minedor.tvnet.activity.home.MovieListAdapter;
import com.minedor.tvnet.activity.master.BasePaymentActivity;
import com.minedor.tvnet.activity.movieinfo.DescriptionDialog;
import com.minedor.tvnet.activity.movieinfo.FullScreenImageActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.MovieInfoDialog;
import com.minedor.tvnet.activity.movieinfo.MovieInfoLoader;
import com.minedor.tvnet.activity.movieinfo.MovieRateManager;
import com.minedor.tvnet.activity.movieinfo.RateMovieDialog;
import com.minedor.tvnet.activity.movieinfo.list.BooleanRequest;
import com.minedor.tvnet.activity.movieinfo.list.BooleanRequestHandler;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movieinfo.removal.RemoveFetcher;
import com.minedor.tvnet.activity.movieinfo.removal.RemoveLoader;
import com.minedor.tvnet.activity.movieinfo.filmview.VoidRequest;
import com.minedor.tvnet.activity.payment.MoviePurchaseHelper;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.splash.SplashActivityNew;
import com.minedor.tvnet.activity.voucher.available.AvailableVoucherActivity;
import com.minedor.tvnet.components.ScreenUtils;
import com.minedor.tvnet.util.ItemSpacingDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PackageActivity extends BasePaymentActivity implements View.OnClickListener, LoadableRecyclerAdapter.OnLoadCompleteListener, LoadableRecyclerAdapter.OnItemClickListener,
        LoadableRecyclerAdapter.OnItemLongClickListener, ErrorListener {

    private static final String TAG = PackageActivity.class.getSimpleName();
    /**
     * Intent extra key that carries a serialized MovieInfo; it is built from the class name so it
     * stays unique to this screen.
     */
    private static final String EXTRA_PACKAGE = TAG + "_PACKAGE_ID";
    private MovieInfo packageModel;
    private Button purchaseButton;
    private ResultListener<MovieInfo> packageInfoCallback;
    private MovieRateManager packageInfoLoader = MovieRateManager.getInstance();
    /**
     * True while the header reflects a fully fetched model. readIntent and onStop set it to false,
     * so the next info result runs the first-show steps again.
     */
    private boolean detailsShown = true;
    private RecyclerView recyclerView;
    private MovieListAdapter adapter;
    private GridLayoutManager layoutManager;
    // loads the next page once the end of the grid is visible
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Example: 60 items loaded, first visible position 51 and 9 children on screen gives
            // 51 + 9 >= 60, so the next page is requested. A total count of 0 means no page has
            // reported a count yet, so loading continues. If any of these checks throws, a load is
            // still triggered.
            if (layoutManager != null && adapter != null && filmLoader != null) {
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                if (totalItemCount != 0) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        try {
                            if (adapter.getItemCount() < filmLoader.getTotalCount() || filmLoader.getTotalCount() == 0) {
                                adapter.loadMore();
                            }
                        } catch (Exception e) {
                            adapter.loadMore();
                        }
                    }
                }
            }
        }
    };
    private PackageCache packageCache;
    private PackageFilmLoader filmLoader;
    private ResultListener<Boolean> addToListCallback;
    private ResultListener<Boolean> removeFromListCallback;
    private ProgressBar progressBar;
    private Button addToListButton;
    private BooleanRequest addToListService = BooleanRequest.getInstance();
    private RemoveLoader removeFromListService = RemoveLoader.getInstance();
    private GoogleApiClient googleApiClient;
    /**
     * Set by readIntent, and cleared on a rejected deep link or a 404. It gates all setup in
     * onCreate and the App Index end call in onStop.
     */
    private boolean validPackage;
    /**
     * Makes sure one content-view event is logged per activity instance, even though the
     * first-show path can run again after onStop.
     */
    private boolean answersLogged = false;
    private boolean appIndexStarted = false;

    /**
     * The MovieInfo must be Serializable, because readIntent reads it back with
     * getSerializableExtra.
     */
    public static Intent newIntent(Context context, MovieInfo packageInfo) {
        Intent intent = new Intent(context, PackageActivity.class);
        intent.putExtra(EXTRA_PACKAGE, packageInfo);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_activity);
        this.getSupportActionBar().setDisplayUseLogoEnabled(false);
        this.getSupportActionBar().setLogo(null);
        this.getSupportActionBar().setIcon(null);
        // Built here and connected only after package info arrives. onStop disconnects it.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // This order is required. The callbacks must exist before readIntent, readIntent must
        // create packageCache before setupRecyclerView hands it to the adapter, and findViews must
        // run before any populate step uses the buttons.
        initCallbacks();
        readIntent();
        findViews();
        setupRecyclerView();
        if (validPackage) {
            logPackageStats();
            if (detailsShown) {
                populateDetails();
                logContentView();
            } else {
                // With only an id or a partial model, this requests full package info.
                // packageInfoCallback then fills the header.
                onPaymentComplete();
            }
        }
    }

    /**
     * Builds three callbacks and binds them to the singleton services. The add and remove
     * callbacks flip the model's list flag and turn the list button back on, which onClick turned
     * off to block repeat requests.
     */
    private void initCallbacks() {
        addToListCallback = new ResultListener<Boolean>() {
            @Override
            public void onError(Exception e) {
                handleError(TAG, e);
                addToListButton.setClickable(true);
            }

            @Override
            public void onSuccess(Boolean result) {
                packageModel.setInMyList(true);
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
                packageModel.setInMyList(false);
                updateAddToListButton();
                addToListButton.setClickable(true);
            }
        };
        packageInfoCallback = new ResultListener<MovieInfo>() {
            @Override
            public void onError(Exception e) {
                hideLoading();
                handleError(TAG, e);
                // A 404 means the package does not exist. The screen shows the invalid-link
                // message and closes; any other error is only reported.
                if (e instanceof FilmNetException && ((FilmNetException) e).getErrorCode() == 404) {
                    Toast.makeText(PackageActivity.this, R.string.invalid_movie_link_error, Toast.LENGTH_LONG).show();
                    validPackage = false;
                    PackageActivity.this.finish();
                }
                hideLoading();
            }

            @Override
            public void onSuccess(MovieInfo result) {
                hideLoading();
                // keep the id of the requested package
                result.setId(packageModel.getId());
                packageModel = result;
                // First result after detailsShown was cleared: start App Index, log the view once,
                // and make sure the grid's cache exists. initPackageCache does nothing if
                // readIntent already created it.
                if (!detailsShown) {
                    detailsShown = true;
                    AppIndex.AppIndexApi.start(googleApiClient, buildAppIndexAction());
                    logContentView();
                    populateDetails();
                    initPackageCache();
                }
                if (googleApiClient != null) {
                    googleApiClient.connect();
                }
                populateDetails();
                // If the grid is still empty, for example after an earlier page load failed, the
                // first page is requested again, with progressBar shown while it loads.
                if (adapter.getItemCount() == 0) {
                    adapter.reloadWithView(progressBar);
                }
                hideLoading();
            }
        };
        addToListService.setLoader(BooleanRequestHandler.getInstance());
        addToListService.setResultListener(addToListCallback);
        removeFromListService.setLoader(RemoveFetcher.getInstance());
        removeFromListService.setResultListener(removeFromListCallback);
        packageInfoLoader.setLoader(MovieInfoLoader.getInstance());
        packageInfoLoader.setResultListener(packageInfoCallback);
    }

    private void logContentView() {
        // Only the first call logs. Later calls from the info callback are skipped.
        if (!answersLogged) {
            answersLogged = true;
            Answers.getInstance().logContentView(new ContentViewEvent().putContentId(String.valueOf(packageModel.getId())).putContentName(packageModel.getTitle()).putContentType(packageModel.getType()));
        }
    }

    /**
     * Does nothing until full info has arrived. The button text is chosen first from the
     * coming-soon, subscription and price state, and then the rules below may override it.
     */
    private void populateDetails() {
        if (detailsShown) {
            ImageView headerIv = (ImageView) findViewById(R.id.package_iv);
            ((LinearLayout.LayoutParams) headerIv.getLayoutParams()).width = ScreenUtils.getScreenWidth();
            // The header image fills the screen width, and the image URL asks for that width.
            PausableImageLoader.getInstance().displayImage(packageModel.getImage().getUrlWithWidth(ScreenUtils.getScreenWidth()), headerIv);
            TextView titleTv = (TextView) findViewById(R.id.package_title_tv);
            titleTv.setText(packageModel.getTitle());
            showFullTextOnEllipsis(titleTv, packageModel.getTitle());
            TextView descriptionTv = (TextView) findViewById(R.id.package_description_tv);
            descriptionTv.setText(packageModel.getDescription());
            showFullTextOnEllipsis(descriptionTv, packageModel.getDescription());
            purchaseButton.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.package_view_count)).setText(getString(R.string.view_count, packageModel.getViews()));
            TextView priceTv = (TextView) findViewById(R.id.package_price_tv);
            // A coming-soon package shows pre-order if it is already bought, or if it is both
            // pre-buyable and purchasable. Otherwise it shows coming-soon with an icon and hides
            // the price.
            if (packageModel.isComingSoon()) {
                if (packageModel.isBought()) {
                    purchaseButton.setText(R.string.pre_order);
                } else if (packageModel.isPreBuyable() && packageModel.isPurchasable()) {
                    purchaseButton.setText(R.string.pre_order);
                } else {
                    purchaseButton.setText(R.string.coming_soon);
                    purchaseButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.ic_coming_soon), null);
                    priceTv.setVisibility(View.INVISIBLE);
                }
            } else if (packageModel.isSpecialPayment()) {
                purchaseButton.setText(R.string.subscription_purchase);
                priceTv.setVisibility(View.INVISIBLE);
            } else {
                // Prices are divided by 10 before the tomans label is added, with integer
                // division, so 12345 shows as 1234. Example: before-discount 50000 and price 30000
                // give "5000 3000" plus the label, with "5000" struck through. A price of 0 gives
                // "5000" plus the free label.
                if (packageModel.getBeforeDiscountPrice() != packageModel.getPrice()) {
                    String orgPriceStr = String.valueOf(packageModel.getBeforeDiscountPrice() / 10);
                    SpannableString priceString;
                    if (packageModel.getPrice() != 0) {
                        String priceStr = String.valueOf(packageModel.getPrice() / 10);
                        priceString = new SpannableString(orgPriceStr + " " + priceStr + " " + getString(R.string.tomans));
                    } else {
                        priceString = new SpannableString(orgPriceStr + " " + getString(R.string.free));
                    }
                    // The strike covers only the leading original price. Its length is taken from
                    // orgPriceStr.
                    priceString.setSpan(new StrikethroughSpan(), 0, orgPriceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceTv.setText(priceString);
                } else {
                    if (packageModel.getPrice() != 0) {
                        priceTv.setText((packageModel.getPrice() / 10) + " " + getString(R.string.tomans));
                    } else {
                        priceTv.setText(getString(R.string.free));
                    }
                }
            }
            // The rules below run in order, and later ones override earlier ones. Being bought,
            // not buyable, or not for sale all hide or disable the button, regardless of the
            // coming-soon text chosen above. A coming-soon package is enabled only for pre-order.
            purchaseButton.setEnabled(!packageModel.isComingSoon() || packageModel.isPreBuyable() && packageModel.isPurchasable());
            // A free package never shows the purchase button, whatever the earlier rules set.
            if (packageModel.getPrice() == 0) {
                purchaseButton.setVisibility(View.GONE);
            }
            // The extra charge line appears only in portrait, and only when the charge is
            // non-zero.
            if (packageModel.getFantasticCharge() != 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                TextView fantasticPriceTv = (TextView) findViewById(R.id.package_fantastic_tv);
                fantasticPriceTv.setVisibility(View.VISIBLE);
                fantasticPriceTv.setText(getString(R.string.fantastic_charge) + ": " + (packageModel.getFantasticCharge() / 10) + " " + getString(R.string.tomans));
            }
            // Bought replaces the text and disables the button. It also drops the coming-soon icon
            // and uses a smaller text size and padding to fit the longer label.
            if (packageModel.isBought()) {
                purchaseButton.setText(R.string.alread_bought);
                purchaseButton.setEnabled(false);
                purchaseButton.setCompoundDrawables(null, null, null, null);
                purchaseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.general_text_size_small));
                int padding = getResources().getDimensionPixelSize(R.dimen.general_padding_small);
                purchaseButton.setPadding(padding, padding, padding, padding);
            }
            // A package that is not for sale and not coming soon also gets its price text replaced
            // with the not-buyable message.
            if (!packageModel.isPurchasable() && !packageModel.isComingSoon()) {
                purchaseButton.setVisibility(View.GONE);
                priceTv.setText(R.string.not_buyable);
            }
            // Any non-purchasable package loses the button here, including a coming-soon one left
            // visible by the rule above.
            if (!packageModel.isPurchasable()) {
                purchaseButton.setVisibility(View.GONE);
            }
            ((RatingBar) findViewById(R.id.package_rb)).setRating(packageModel.getRate());
            ((TextView) findViewById(R.id.package_rating)).setText(getString(R.string.rate) + ": " + new DecimalFormat("#.#").format(packageModel.getRate()) + " ");
            // This also runs on every populate, so the list button follows the latest isInMyList
            // from the server.
            updateAddToListButton();
        }
    }

    private void findViews() {
        purchaseButton = (Button) findViewById(R.id.package_purchase_bt);
        findViewById(R.id.package_iv).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.package_rv);
        purchaseButton.setOnClickListener(this);
        findViewById(R.id.package_rate_ll).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.package_pb);
        findViewById(R.id.package_comment_bt).setOnClickListener(this);
        addToListButton = (Button) findViewById(R.id.package_add_list_bt);
        addToListButton.setOnClickListener(this);
        findViewById(R.id.package_share_bt).setOnClickListener(this);
    }

    /**
     * Needs packageCache to be set by readIntent first. Items are laid out three per row by
     * RtlGridLayoutManager, and the spacing decoration is inserted at index 0.
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        adapter = new MovieListAdapter(packageCache, this);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this), 0);
        layoutManager = new RtlGridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        adapter.setOnLoadCompleteListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs once per activity, because it needs packageModel's id. It links the per-id cache and
     * loader singletons and clears the cache, so the grid fetches fresh pages instead of showing
     * pages kept by an earlier screen.
     */
    private void initPackageCache() {
        if (packageCache == null) {
            packageCache = PackageCache.getInstance(packageModel.getId());
            filmLoader = PackageFilmLoader.getInstance(packageModel.getId());
            // getInstance does not set the id, so it must be set here before any page loads.
            filmLoader.setPackageId(packageModel.getId());
            packageCache.setDataSource(filmLoader);
            packageCache.clear();
        }
    }

    private void updateAddToListButton() {
        // The icon goes in the top slot and the text follows the model's list state.
        if (packageModel.isInMyList()) {
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_list_added_selector);
            addToListButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            addToListButton.setText(R.string.added_to_list);
        } else {
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_list_selector);
            addToListButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            addToListButton.setText(R.string.add_to_list);
        }
    }

    private void readIntent() {
        // An extra carries at least the id. detailsShown is cleared so the full info is still
        // fetched.
        if (getIntent().hasExtra(EXTRA_PACKAGE)) {
            packageModel = (MovieInfo) getIntent().getSerializableExtra(EXTRA_PACKAGE);
            detailsShown = false;
        } else {
            String action = getIntent().getAction();
            Uri data = getIntent().getData();
            // Only VIEW intents that carry data are treated as deep links. A guest user is sent to
            // the splash screen and this screen closes.
            if (data != null && Intent.ACTION_VIEW.equals(action)) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, SplashActivityNew.class));
                    this.finish();
                    validPackage = false;
                    return;
                }
                // the last numeric path segment is taken as the package id
                int packageId = 0;
                if (data.getAuthority().equals("filmhouse.example") || data.getAuthority().equals("www.filmhouse.example") || data.getAuthority().equals("package")) {
                    // Every numeric segment overwrites the last, and non-numeric ones are skipped.
                    // So a path like /package/123/some-title gives 123, while a path with no
                    // number, or with 0 as its last number, keeps 0 and is rejected below.
                    for (String segment : data.getPathSegments()) {
                        try {
                            packageId = Integer.parseInt(segment);
                        } catch (NumberFormatException ignored) {

                        }
                    }
                }
                if (packageId == 0) {
                    trackEvent("deep link", "error", data.toString());
                    Toast.makeText(this, R.string.invalid_movie_link_error, Toast.LENGTH_LONG).show();
                    validPackage = false;
                    this.finish();
                    return;
                }
                trackEvent("deep link", "package", data.toString());
                if (!UserSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, SplashActivityNew.class));
                    this.finish();
                    return;
                }
                // A model holding only the id. Title, price and the other fields arrive through
                // onPaymentComplete.
                packageModel = new MovieInfo(packageId);
                showLoading();
                detailsShown = false;
            }
        }

        // Reached for an intent extra and for a deep link with a usable id.
        validPackage = true;
        initPackageCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattach the callbacks that onStop cleared, because the services are singletons shared
        // across screens.
        if (addToListService != null) {
            addToListService.setResultListener(addToListCallback);
        }
        if (removeFromListService != null) {
            removeFromListService.setResultListener(removeFromListCallback);
        }
        if (packageInfoLoader != null) {
            packageInfoLoader.setResultListener(packageInfoCallback);
        }
        // Fetches package info again on every resume, so the bought state, rating and list state
        // are current after returning from purchase or other screens.
        onPaymentComplete();
        if (adapter != null) {
            adapter.setOnLoadCompleteListener(this);
            adapter.setErrorListener(this);
            // An empty cache, for example after initPackageCache cleared it, restarts page loading
            // with the progress bar.
            if (packageCache.size() == 0) {
                adapter.reloadWithView(progressBar);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "Package Grid";
    }

    @Override
    public void onLoadComplete(RecyclerView.Adapter adapter, boolean lastPage) {
        recyclerView.setVisibility(View.VISIBLE);
        hideLoading();
    }

    @Override
    public void onError(Exception e) {
        handleError(TAG, e);
        hideLoading();
    }

    @Override
    public void onItemClick(View v) {
        // The view's adapter position picks which film opens.
        int position = recyclerView.getChildAdapterPosition(v);
        startActivity(MovieInfoActivity.createIntent(this, adapter.getMovie(position)));
    }

    @Override
    public boolean onItemLongClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        new MovieInfoDialog(this, adapter.getMovie(position)).show();
        // Returning true marks the long click as handled, so no normal click follows.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.package_iv:
                startActivity(FullScreenImageActivity.getStartIntent(PackageActivity.this, packageModel.getImage().getDefaultUrl(true)));
                break;
            case R.id.package_share_bt:
                trackEvent("Share", String.valueOf(packageModel.getId()), "");
                Answers.getInstance().logShare(new ShareEvent().putContentType(packageModel.getType()).putContentId(String.valueOf(packageModel.getId())).putContentName(packageModel.getTitle()));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The share text is built from the package title and its web URL, then normalized
                // with TextUtil. The chooser title is normalized the same way.
                intent.putExtra(Intent.EXTRA_TEXT, TextUtil.normalize("\"" + packageModel.getTitle() + "\" را در فیلم خانه تماشا کنید:\n" + "http://filmhouse.example/package/" + packageModel.getId()));
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, TextUtil.normalize("اشتراک فیلم")));
                break;
            case R.id.package_comment_bt:
                startActivity(CommentActivity.createIntent(this, packageModel.getId()));
                break;
            case R.id.package_add_list_bt:
                // The button stays unclickable until the add or remove callback runs. The request
                // sends the package id under the movieId key.
                addToListButton.setClickable(false);
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("movieId", String.valueOf(packageModel.getId())));
                if (packageModel.isInMyList()) {
                    removeFromListService.execute(pairs);
                } else {
                    addToListService.execute(pairs);
                }
                break;
            case R.id.package_rate_ll:
                RateMovieDialog rateDialog = new RateMovieDialog(this, packageModel);
                rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Closing the rating dialog fetches the package info again, so the header
                        // shows the updated rating.
                        onPaymentComplete();
                    }
                });
                rateDialog.show();
                break;
            case R.id.package_purchase_bt:
                // An unverified user is asked to log in. Special-payment packages go to the
                // voucher screen, and all others start a normal purchase.
                if (!UserSession.getInstance().isVerified()) {
                    requestLogin();
                } else if (packageModel.isSpecialPayment()) {
                    startActivity(AvailableVoucherActivity.newIntent(this, packageModel));
                } else {
                    MoviePurchaseHelper helper = new MoviePurchaseHelper();
                    helper.startPurchase(this, packageModel);
                }
                break;
        }
    }

    @Override
    public void onPaymentComplete() {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("movieId", String.valueOf(packageModel.getId())));
        packageInfoLoader.execute(pairs);
        if (adapter.getItemCount() == 0) {
            adapter.loadMore(loadingView);
        }
    }

    /**
     * Once layout shows the last line is ellipsized, tapping the text opens a dialog with the full
     * string. Text that fits gets no click handler.
     */
    private void showFullTextOnEllipsis(final TextView textView, final String text) {
        // Ellipsizing is known only after layout, so the check runs in a layout listener. The
        // listener removes itself once the text is laid out; each populate adds a new one.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Layout layout = textView.getLayout();
                        if (layout != null) {
                            textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int lines = layout.getLineCount();
                            if (lines > 0) {
                                // Only the last line is checked, because truncation shows there
                                // when the view limits its line count.
                                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                                if (ellipsisCount > 0) {
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            new DescriptionDialog(PackageActivity.this, text).show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns null unless the model has a title and description. Both the start in
     * packageInfoCallback and the end in onStop pass this result.
     */
    private Action buildAppIndexAction() {
        if (packageModel == null || packageModel.getTitle() == null || packageModel.getDescription() == null) {
            return null;
        }

        // The URL slug is the title with spaces turned into hyphens, one pass of double hyphens
        // collapsed, and the Arabic comma turned into a colon. Example: "Best Of  2" becomes
        // "Best-Of--2" and then "Best-Of-2".
        Thing object = new Thing.Builder()
                .setName(packageModel.getTitle())
                .setDescription(packageModel.getDescription())
                .setUrl(Uri.parse("http://filmhouse.example/package/" + packageModel.getId() + "/"
                        + (packageModel.getTitle().replace(" ", "-").replace("--", "-").replace("،", ":"))))
                .build();

        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing detailsShown makes the next info result redo the first-show path, so App Index
        // starts again after it ends below.
        detailsShown = false;
        // Detach callbacks so the singleton services do not call into a stopped activity.
        if (addToListService != null) {
            addToListService.setResultListener(null);
        }
        if (removeFromListService != null) {
            removeFromListService.setResultListener(null);
        }
        if (packageInfoLoader != null) {
            packageInfoLoader.setResultListener(null);
        }
        if (googleApiClient != null && packageModel != null && validPackage) {
            AppIndex.AppIndexApi.end(googleApiClient, buildAppIndexAction());
            googleApiClient.disconnect();
        }
    }

    /**
     * Sends the package id as a view record. The result is not used here.
     */
    private void logPackageStats() {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("movieId", String.valueOf(packageModel.getId())));
        VoidRequest.getInstance().execute(pairs);
    }
}
