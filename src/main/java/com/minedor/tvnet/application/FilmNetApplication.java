/*
 * Sets up process-wide state when the app starts and holds data that many screens share. onCreate
 * restores the user session, then sets up image loading, server settings, device and screen
 * helpers, download handling and crash reporting, in that order. Splash data passed to
 * applySplashData fills the genre, category and tab lists. buildGenreItems and buildCategoryItems
 * turn those lists into drawer entries, and isRefreshNeeded reports when they must be fetched
 * again. Download handling is created by whichever of onCreate or getDownloadManager runs first,
 * and analytics trackers are built on first request and then cached per id.
 */
package com.minedor.tvnet.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.mozillaonline.providers.DownloadManager;
import com.mozillaonline.providers.downloads.DownloadService;
import com.minedor.tvnet.R;
import com.minedor.tvnet.network.ApiVersion;
import com.minedor.tvnet.network.ServerConfig;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.download.DownloadListActivity;
import com.minedor.tvnet.activity.master.NavDrawerItem;
import com.minedor.tvnet.activity.master.bannerimage.CategoryItem;
import com.minedor.tvnet.activity.master.remoteicon.NavbarItem;
import com.minedor.tvnet.activity.movieinfo.MovieRef;
import com.minedor.tvnet.activity.home.tab.HomeTab;
import com.minedor.tvnet.activity.splash.initialdata.AppConstants;
import com.minedor.tvnet.activity.splash.initialdata.InitialData;
import com.minedor.tvnet.components.ScreenUtils;
import com.minedor.tvnet.util.ContextUtils;
import com.minedor.tvnet.util.DeviceUtils;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilmNetApplication extends Application {
    private DownloadManager downloadManager;
    private List<String> bazaarSkuList;
    /**
     * Static so getDownloadRefs can read it without an instance; it is null until initDownloads
     * first runs, and it is then kept, not replaced, for the life of the process.
     */
    protected static List<MovieRef> downloadRefs = null;
    /**
     * Set only through setNeedsRefresh and never cleared in this class; while it is true,
     * isRefreshNeeded returns true even when every list is filled.
     */
    private boolean needsRefresh;

    public static List<MovieRef> getDownloadRefs() {
        return downloadRefs;
    }

    public List<String> getBazaarSkuList() {
        return bazaarSkuList;
    }

    private AppConstants appConstants;


    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public boolean isNotificationSound() {
        return notificationSound;
    }

    public void setNotificationSound(boolean notificationSound) {
        this.notificationSound = notificationSound;
    }

    private boolean notificationSound = true;
    private boolean notificationEnabled = true;

    /**
     * Reads the private "notification" preferences, and a missing key yields true, which matches
     * the fields' starting values.
     */
    public void loadNotificationSettings() {
        SharedPreferences settings = getSharedPreferences("notification", Context.MODE_PRIVATE);
        setNotificationSound(settings.getBoolean("notification_sound", true));
        setNotificationEnabled(settings.getBoolean("get_notification", true));
    }

    public boolean isLiveEnabled() {
        return liveEnabled;
    }

    /**
     * Stays false until applySplashData copies the live-support flag from the splash data.
     */
    private boolean liveEnabled;

    /**
     * Both lists start empty, so isRefreshNeeded returns true until applySplashData adds at least
     * one navbar-flagged entry to each.
     */
    private List<CategoryItem> genres = new ArrayList<CategoryItem>();
    private List<NavbarItem> categories = new ArrayList<NavbarItem>();
    /**
     * Null until applySplashData runs; it then points at the splash data's own tab list, since no
     * copy is made here.
     */
    private List<HomeTab> homeTabs;
    private Map<NavDrawerItem, List<NavDrawerItem>> navDrawerItems;


    public List<CategoryItem> getGenres() {
        return genres;
    }

    public List<NavbarItem> getCategories() {
        return categories;
    }

    public List<HomeTab> getHomeTabs() {
        return homeTabs;
    }

    private void setHomeTabs(List<HomeTab> homeTabs) {
        this.homeTabs = homeTabs;
    }

    public Map<NavDrawerItem, List<NavDrawerItem>> getNavDrawerItems() {
        return navDrawerItems;
    }

    public void setNavDrawerItems(Map<NavDrawerItem, List<NavDrawerItem>> navDrawerItems) {
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The saved user session and ContextUtils are set up before any other helper in this
        // method.
        initConfigs();
        PausableImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        ServerConfig.getInstance().load(getBaseContext());
        loadNotificationSettings();
        DeviceUtils.init(getBaseContext());
        ApiVersion.updateApiVersion(getBaseContext());
        // ScreenUtils returns 0 for both widths until this call.
        ScreenUtils.initGridWidth(getBaseContext());
        // downloadManager may already exist if getDownloadManager was called earlier, so it is
        // created only once.
        if(downloadManager == null) {
            initDownloads();
        }
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().build();
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build(), new Answers());
    }


    /**
     * Creates the download list if it is missing, builds a DownloadManager from this app's content
     * resolver and package name, starts DownloadService and registers a receiver for notification
     * clicks. Each call registers one more receiver, and both callers check downloadManager first.
     */
    private void initDownloads() {

        if (downloadRefs == null){
            downloadRefs = new ArrayList<MovieRef>();
        }
        downloadManager = new DownloadManager(getContentResolver(), getPackageName());
        startDownloadService();

        // Listen download notification click
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED3");
        BroadcastReceiver clickedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // Any broadcast with this action opens the download list; the intent's extras are
                // not read.
                openDownloadList();
            }
        };
        registerReceiver(clickedReceiver, filter);

    }

    private void startDownloadService() {
        Intent intent = new Intent();
        intent.setClass(this, DownloadService.class);
        startService(intent);
    }

    private void openDownloadList() {
        Intent intent = new Intent();
        intent.setClass(this, DownloadListActivity.class);
        // Required because the activity is started from the application context, and Android needs
        // a new task when the caller is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    /**
     * Can be called before onCreate reaches its download step; the first call builds everything,
     * and onCreate then skips initDownloads.
     */
    public DownloadManager getDownloadManager() {
        if(downloadManager == null) {
            initDownloads();
        }
        return downloadManager;
    }


    public void initConfigs() {
        UserSession userSession = UserSession.getInstance();
        userSession.restoreSession(getBaseContext());

        ContextUtils.init(getBaseContext());

    }


    public enum TrackerId {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * getTracker adds at most one Tracker per id; the method is synchronized, so two threads
     * asking for the same id cannot both create one.
     */
    final HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

    /**
     * APP_TRACKER is configured from an XML resource and GLOBAL_TRACKER from a fixed property id;
     * any other id, ECOMMERCE_TRACKER included, falls through to the last branch. Every new
     * tracker has advertising id collection turned on before it is cached.
     */
    public synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerId.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerId.GLOBAL_TRACKER) {
                t = analytics.newTracker("UA-000000000-1");
            } else {
                t = analytics.newTracker(null);
            }
            t.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }

    /**
     * Returns null only when genres is null; an empty genre list yields an empty list.
     */
    public List<NavDrawerItem> buildGenreItems() {
        List<NavDrawerItem> dataList = null;
        if (genres != null) {
            dataList = new ArrayList<NavDrawerItem>();
            for (CategoryItem item : genres) {
                // Each entry shows the genre name and carries the source CategoryItem, in the same
                // order as genres.
                dataList.add(new NavDrawerItem(1, 400, item.getName(), true, item));

            }
        }

        return dataList;

    }

    /**
     * Same shape as buildGenreItems, but with a different second argument for category entries.
     */
    public List<NavDrawerItem> buildCategoryItems() {
        List<NavDrawerItem> dataList = null;
        if (categories != null) {
            dataList = new ArrayList<NavDrawerItem>();
            for (NavbarItem item : categories) {
                dataList.add(new NavDrawerItem(1, 4500, item.getName(), true, item));

            }
        }

        return dataList;

    }


    /**
     * Clears and refills the existing lists instead of replacing them, so references from
     * getGenres and getCategories stay valid and see the new contents.
     */
    public void applySplashData(InitialData data) {
        genres.clear();
        categories.clear();
        // These three fields are replaced outright on each call, unlike the two lists.
        this.liveEnabled = data.isLiveSupport();
        appConstants = data.getAppConstants();
        this.bazaarSkuList = data.getBazaarSKUList();
        // Only genres flagged for the nav bar are kept; the rest of the genre list is dropped.
        for (CategoryItem genre : data.getGenreList()) {
            if (genre.isShowInNavbar()) {
                genres.add(genre);
            }
        }

        // Categories are filtered the same way using their navigation bar flag.
        for (NavbarItem category : data.getCategoryList()) {
            if (category.isShowInNavigationBar()) {
                categories.add(category);
            }
        }

        // Stored without filtering, so an empty tab list from the splash data makes
        // isRefreshNeeded return true.
        setHomeTabs(data.getTabList());
    }


    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * Example: after applySplashData with three navbar genres, two navbar categories and an empty
     * tab list, homeTabs.size() is 0, so this returns true even while needsRefresh is false.
     */
    public boolean isRefreshNeeded() {
        return (
                categories == null || categories.size() == 0 ||
                        genres == null || genres.size() == 0 ||
                        homeTabs == null || homeTabs.size() == 0 ||
                        needsRefresh
        );
    }

    public AppConstants getAppConstants() {
        return appConstants;
    }
}
