package com.minedor.tvnet.activity.master;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.dalvenor.framework.font.FontLoader;
import com.dalvenor.framework.util.text.TextUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.download.DownloadListActivity;
import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.htmlviewer.help.HelpPageSource;
import com.minedor.tvnet.activity.htmlviewer.help.HtmlViewerActivity;
import com.minedor.tvnet.activity.master.bannerimage.CategoryItem;
import com.minedor.tvnet.activity.master.remoteicon.NavbarItem;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.notification.NotificationActivity;
import com.minedor.tvnet.activity.search.data.SearchSuggestions;
import com.minedor.tvnet.activity.profile.ProfileActivity;
import com.minedor.tvnet.activity.setting.SettingActivity;
import com.minedor.tvnet.activity.setting.aboutfilmnet.AboutFilmNetActivity;
import com.minedor.tvnet.activity.setting.aboutus.AboutUsActivity;
import com.minedor.tvnet.activity.setting.ethicalcharter.EthicalCharterActivity;
import com.minedor.tvnet.activity.splash.SplashActivityNew;
import com.minedor.tvnet.activity.splash.initialdata.AppConstants;
import com.minedor.tvnet.activity.verification.RequestVerificationDialog;
import com.minedor.tvnet.activity.verification.VerifyResult;
import com.minedor.tvnet.activity.voucher.available.AvailableVoucherActivity;
import com.minedor.tvnet.activity.voucher.redeem.RedeemVoucherActivity;
import com.minedor.tvnet.activity.voucher.uservoucher.UserVoucherListActivity;
import com.minedor.tvnet.application.FilmNetApplication;

/**
 * Base of the app's screens: wraps each layout in the navigation drawer with a toolbar, reports
 * the screen and events to analytics, shows errors and a loading indicator, and asks the user to
 * sign in.
 */
public abstract class BaseActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener {

    private static final String TAG = BaseActivity.class.getName();

    protected Tracker tracker;
    /**
     * Centered indicator over the content, hidden until showLoading.
     */
    protected ProgressBar loadingView;
    /**
     * Shows an adapter's load errors like any other error.
     */
    protected ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onError(Exception ex) {
            handleError(TAG, ex);
        }
    };
    /**
     * Set by screens whose layout has a pull-to-refresh holder; null otherwise.
     */
    protected SwipeRefreshLayout swipeLayout;
    private FilmentDrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    protected abstract String getScreenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before a subclass's own onCreate body, so getScreenName must not rely on fields set
        // there.
        trackScreen();
    }

    private void trackScreen() {
        tracker = ((FilmNetApplication) getApplication()).getTracker(FilmNetApplication.TrackerId.APP_TRACKER);
        String screenName = getScreenName();
        // An empty screen name skips the screen view hit, as in BaseFragment.
        if (!TextUtils.isEmpty(screenName)) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void trackEvent(String category, String action, String label) {
        // The tracker is set in onCreate; calling this earlier throws a NullPointerException.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Puts the layout into the drawer's content frame. Each call builds the frame again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_drawer_activity);
        ViewGroup frame = (ViewGroup) findViewById(R.id.base_content_frame);
        // Index 0 puts the layout below any children the frame already has, so those draw over it.
        frame.addView(getLayoutInflater().inflate(layoutResID, frame, false), 0);
        onFrameReady();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.base_drawer_activity);
        ViewGroup frame = (ViewGroup) findViewById(R.id.base_content_frame);
        // A bare view has no layout params fitting the frame, so it is given match-parent ones.
        frame.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onFrameReady();
    }

    private void onFrameReady() {
        // Views are looked up again because each setContentView replaces the whole window content.
        loadingView = (ProgressBar) findViewById(R.id.base_loading_pb);
        drawerLayout = (FilmentDrawerLayout) findViewById(R.id.base_drawer_layout);
        ExpandableListView drawerList = (ExpandableListView) findViewById(R.id.base_drawer_lv);
        drawerList.setAdapter(new NavDrawerAdapter(this, NavMenuFactory.createMenu(this), drawerList));
        drawerList.setOnChildClickListener(this);
        // The toggle works on whichever action bar the screen has: the window's, or the toolbar
        // set by setupToolbar.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open_description, R.string.drawer_close_description);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Draws the indicator to match whether the drawer is open or closed.
        drawerToggle.syncState();
    }

    /**
     * For screens without a window action bar: their layout's toolbar becomes the action bar.
     */
    protected void setupToolbar() {
        // Needs setContentView to have run first, since drawerToggle is created there. Syncing
        // again gives the new action bar the drawer indicator.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        drawerToggle.syncState();
    }

    /**
     * The action bar's search field: suggestions while typing, the search screen on submit.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        new SearchSuggestions(this, (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search)));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the home button first, so it opens and closes the drawer.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        NavDrawerItem item = (NavDrawerItem) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        // The drawer closes on every tap, enabled entry or not.
        drawerLayout.closeDrawers();
        // Disabled entries, such as the FAQ, are shown but open nothing.
        if (item.isEnabled()) {
            openDrawerItem(item);
        }
        // Returning true marks the tap as handled.
        return true;
    }

    private void openDrawerItem(NavDrawerItem item) {
        AppConstants constants = ((FilmNetApplication) getApplication()).getAppConstants();
        Intent intent = null;
        int id = item.getId();
        // Only a signed-in user has a profile, purchases, a list and vouchers; a guest is asked
        // to sign in.
        if ((id == 2200 || id == 1302 || id == 1301 || id == 3300) && !UserSession.getInstance().isVerified()) {
            requestLogin();
            // The entry does not open after sign-in; a successful sign-in only refreshes the
            // screen.
            return;
        }
        switch (id) {
            case 100:
                // From the home screen this opens nothing; CLEAR_TOP returns to an existing home
                // and finishes the screens above it.
                if (!(this instanceof HomeActivity)) {
                    intent = new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            case 2200:
                intent = new Intent(this, ProfileActivity.class);
                break;
            case 1302:
                intent = MovieListActivity.createSpecialListIntent(this, false, true);
                break;
            case 1301:
                intent = MovieListActivity.createSpecialListIntent(this, true, false);
                break;
            case 1500:
                // Logout starts its own screen, so intent stays null.
                logout();
                break;
            case 3400:
            case 1800:
                // The scanner lives on the redeem screen.
                intent = new Intent(this, RedeemVoucherActivity.class);
                break;
            case 3200:
                intent = new Intent(this, AvailableVoucherActivity.class);
                break;
            case 3300:
                intent = new Intent(this, UserVoucherListActivity.class);
                break;
            case 4500:
                // For 4500 the icon must be a NavbarItem, and for 400 a CategoryItem, or the cast
                // throws.
                NavbarItem category = (NavbarItem) item.getIcon();
                intent = MovieListActivity.createGenreWithIconIntent(this, category.getName(), category.getFullUrl(), category.getId(), 0, 0);
                break;
            case 400:
                intent = MovieListActivity.createFromItemIntent(this, (CategoryItem) item.getIcon());
                break;
            case 5800:
                intent = new Intent(this, DownloadListActivity.class);
                break;
            case 1200:
                intent = new Intent(this, NotificationActivity.class);
                break;
            case 2400:
                intent = new Intent(this, SettingActivity.class);
                break;
            case 3100:
                intent = HtmlViewerActivity.createIntent(this, HelpPageSource.PAGE_FAQ);
                break;
            case 3900:
                intent = HtmlViewerActivity.createIntent(this, HelpPageSource.PAGE_PRIVACY_POLICY);
                break;
            case 2900:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + constants.getContactMail()));
                break;
            case 3500:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(constants.getTelegramUrl()));
                break;
            case 3000:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + constants.getSmsNumber()));
                break;
            case 2500:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(constants.getInstagramUrl()));
                break;
            case 2700:
                intent = new Intent(this, AboutFilmNetActivity.class);
                break;
            case 2800:
                intent = new Intent(this, EthicalCharterActivity.class);
                break;
            case 2600:
                intent = new Intent(this, AboutUsActivity.class);
                break;
        }
        // Unknown ids leave intent null and open nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Ends the session and restarts at the splash screen.
     */
    private void logout() {
        // The session is cleared before the splash screen starts, so it sees the user logged out.
        UserSession.getInstance().clearSession(this);
        Intent intent = new Intent(this, SplashActivityNew.class);
        // Clearing the task removes every screen, so back cannot reach a screen of the ended
        // session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Shows an error as BaseFragment does: a 401 ends the session and restarts at the splash
     * screen, a server message is shown as it is, anything else as a connection error.
     */
    public void handleError(String tag, Exception e) {
        Log.d(tag, e.getMessage(), e);
        if (e instanceof FilmNetException) {
            if (((FilmNetException) e).getErrorCode() == 401) {
                Toast.makeText(this, getString(R.string.invalid_token_message), Toast.LENGTH_LONG).show();
                logout();
            } else if (!TextUtils.isEmpty(((FilmNetException) e).getErrorMessage())) {
                Toast.makeText(this,
                        getStyledText(((FilmNetException) e).getErrorMessage(), R.dimen.general_text_size_normal),
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    getStyledText(getString(R.string.connection_error_message), R.dimen.general_text_size_normal),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * textSize is a dimension resource id, not a pixel size. input must not be null.
     */
    public SpannableString getStyledText(String input, int textSize) {
        String titleUnSpanned = TextUtil.normalize(input);
        // normalize keeps the length, so the spans cover exactly the text that is shown.
        SpannableString ss = new SpannableString(input);
        ss.setSpan(new RTypefaceSpan(FontLoader.getTypeface(getAssets(), "byekan.ttf")),
                0, titleUnSpanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(textSize)),
                0, titleUnSpanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Opens the sign-in dialog, which goes on to the code step; a successful sign-in refreshes
     * the screen.
     */
    public void requestLogin() {
        // A failed sign-in leaves the screen as it is.
        new RequestVerificationDialog(this, true, new ResultListener<VerifyResult>() {
            @Override
            public void onError(Exception ex) {
            }

            @Override
            public void onSuccess(VerifyResult result) {
                refresh();
            }
        }).show();
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Loads the screen's content again; screens that can reload override it.
     */
    public void refresh() {
    }

    /**
     * Hook run before the base activity is created.
     */
    protected void onPreCreate() {
    }

    /**
     * Hook run once the screen's views are in place.
     */
    protected void onContentReady() {
    }

    /**
     * Hook for screens that hand their adapters another error listener and later restore
     * errorListener.
     */
    public void restoreErrorListener() {
    }

    public void showLoading() {
        // loadingView is null until a content view is set, so calls before that do nothing.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the action bar in landscape, where the screen is too short for it.
     */
    protected void hideActionBarIfNeeded() {
        // This only hides the bar; it never shows it again.
        if (getSupportActionBar() != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
        }
    }

    protected void enterFullScreenUi() {
        showStatusBar(false);
        // Only the layout's toolbar is hidden; a window action bar stays.
        showToolbar(false);
    }

    protected void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // FLAG_FULLSCREEN hides the status bar for this window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Shows or hides the layout's own toolbar, if it has one.
     */
    protected void showToolbar(boolean show) {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
