/*
 * Shows one home tab: a banner strip in a child fragment, a pull-to-refresh column of item views,
 * and buttons that open category and genre pickers. Page data comes from a per-tab HomePageCache.
 * setupViews either renders cached data at once or starts a request through loadItems, and the
 * result comes back through onSuccess or onError. renderItems writes the data back into the cache,
 * hands the banners to bannerFragment, and appends one HomeItemView per item to both itemsHolder
 * and items. The result listener is detached in onStop and attached again in onResume, and item
 * videos stop on pause, on refresh and when the tab is hidden.
 */
package com.minedor.tvnet.activity.home.homefagment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.banner.BannerFragment;
import com.minedor.tvnet.activity.home.homefagment.category.CategoryDialog;
import com.minedor.tvnet.activity.home.homefagment.genre.GenreDialog;
import com.minedor.tvnet.activity.home.homefagment.homeitem.HomeItem;
import com.minedor.tvnet.activity.home.homefagment.homeitem.HomeItemView;
import com.minedor.tvnet.activity.master.BaseFragment;
import com.minedor.tvnet.activity.splash.homepage.HomePageCache;
import com.minedor.tvnet.activity.splash.homepage.HomePageData;
import com.minedor.tvnet.activity.splash.homepage.HomePageHandler;
import com.minedor.tvnet.application.FilmNetApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ResultListener<HomePageData> {

    private final static String TAG = BaseFragment.class.getName();
    private static final String TAB_ID_TAG = "TAB_ID_TAG";

    /**
     * Read from the arguments, this id picks the HomePageCache instance, is passed to
     * BannerFragment and is sent as the Id request parameter.
     */
    private int tabId;
    private ScrollView scrollView;
    private View rootView;
    private LinearLayout itemsHolder;
    private BannerFragment bannerFragment;
    private SwipeRefreshLayout swipeLayout;

    private HomePageCache homeLoader;
    private List<HomeItemView> items = new ArrayList<HomeItemView>();

    /**
     * The tab id goes into the arguments bundle rather than a field, so readArguments can read it
     * back when the system recreates the fragment.
     */
    public static HomeFragment newInstance(int tabId) {
        Bundle args = new Bundle();
        args.putInt(TAB_ID_TAG, tabId);

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // A banner fragment from an earlier view is removed before setupViews adds a new one to
        // home_banner_holder.
        if (bannerFragment != null)
            getChildFragmentManager().beginTransaction().remove(bannerFragment).commit();

        readArguments();

        // A view kept from an earlier onCreateView is detached from its old parent before the
        // field is overwritten by a fresh inflate.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        // An InflateException is only logged, so setupViews runs on whatever rootView held before,
        // which is null on the first call.
        try {
            rootView = inflater.inflate(R.layout.home_fragment, container, false);
        } catch (InflateException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        setupViews();

        return rootView;
    }

    private void readArguments() {
        tabId = getArguments().getInt(TAB_ID_TAG);
    }

    private void setupViews() {
        bannerFragment = BannerFragment.newInstance(0, 0, this.tabId);
        getChildFragmentManager().beginTransaction().replace(R.id.home_banner_holder, bannerFragment).commit();
        scrollView = (ScrollView) rootView.findViewById(R.id.home_scroll);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);

        swipeLayout.setColorSchemeResources(R.color.orange);
        swipeLayout.setOnRefreshListener(this);

        // FOCUS_BLOCK_DESCENDANTS stops the items inside the scroll view from taking focus, so
        // focus stays on the scroll view itself.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        rootView.findViewById(R.id.home_category_bt).setOnClickListener(this);
        rootView.findViewById(R.id.home_genre_bt).setOnClickListener(this);
        itemsHolder = (LinearLayout) rootView.findViewById(R.id.home_items_holder);
        // Views from a previous layout are dropped, because the newly inflated itemsHolder starts
        // empty.
        items.clear();

        // The cache is looked up by tabId, so its data outlives this view. Its loader and listener
        // are reset here to point at this fragment.
        homeLoader = HomePageCache.getInstance(tabId);
        homeLoader.setLoader(new HomePageHandler());
        homeLoader.setResultListener(this);

        // Example: a return to a tab that was already loaded finds getData non-null and renders
        // without a request, while a first visit sends one.
        if (homeLoader.getData() == null) {
            loadItems();
        } else {
            renderItems(homeLoader.getData());
        }
    }

    private void loadItems() {
        // Existing item views are cleared first because renderItems appends to itemsHolder rather
        // than replacing its contents; their videos are stopped before they are dropped.
        itemsHolder.removeAllViews();
        stopVideos();
        items.clear();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The tab id is the only request parameter; tab 3 sends Id=3.
        params.add(new BasicNameValuePair("Id", String.valueOf(tabId)));
        homeLoader.execute(params);
    }


    @Override
    public void onClick(View v) {
        Dialog dialog;
        // Both dialogs take their lists from FilmNetApplication, so a click makes no request.
        switch (v.getId()) {
            case R.id.home_category_bt:
                dialog = new CategoryDialog(getActivity(), ((FilmNetApplication) getActivity().getApplication()).getCategories());
                dialog.show();
                break;
            case R.id.home_genre_bt:
                dialog = new GenreDialog(getActivity(), ((FilmNetApplication) getActivity().getApplication()).getGenres());
                dialog.show();
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }


    @Override
    public void onError(Exception e) {
        showError(TAG, e);
        // This stops the refresh spinner whether the failed request came from a pull-to-refresh or
        // from the first load.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onSuccess(HomePageData data) {
        renderItems(data);

        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    private void renderItems(HomePageData data) {
        // Results that arrive after the fragment has left its activity are dropped, since
        // HomeItemView is built with the activity as its context.
        if (getActivity() == null || !isAdded())
            return;

        if (data == null)
            return;

        // Writing the data back lets the next setupViews for this tab render it without a request.
        homeLoader.setData(data);
        bannerFragment.setBannerList(data.getBannerList());
        for (HomeItem item : data.getHomeItemList()) {
            HomeItemView homeItemView = new HomeItemView(getActivity());
            homeItemView.bind(item);
            itemsHolder.addView(homeItemView);
            // items keeps the views shown now, so stopVideo reaches all of them.
            items.add(homeItemView);
        }

        if (scrollView != null) {
            // Scrolls to the y value of the scroll view's own top offset in its parent, which is 0
            // when the view sits at the top of that parent.
            scrollView.scrollTo(0, scrollView.getTop());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the listener detached, a request that finishes while the fragment is stopped does
        // not call into it; onResume attaches the listener again.
        if (homeLoader != null) {
            homeLoader.setResultListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopVideos();
    }

    /**
     * Stops video playback in every home item.
     */
    public void stopVideos() {
        if(items!=null){
            for(HomeItemView item: items){
                item.stopVideo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homeLoader != null) {
            homeLoader.setResultListener(this);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() limits this to a tab that is currently shown and is now being hidden.
        if (isVisible() && !isVisibleToUser) {
            stopVideos();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always sends a new request, even when the cache already holds data.
        loadItems();
    }
}
