/*
 * Fragment that shows a tab's banners as a swipeable pager of images, each image opening the
 * banner's movie, serial, package or link when tapped. Banners may arrive through setBannerList
 * before or after the view exists; showBanners runs from both onCreateView and setBannerList and
 * does nothing until the view is inflated, so whichever happens last fills the pager. The whole
 * fragment view is hidden while there are no banners.
 */
package com.minedor.tvnet.activity.banner;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.activity.web.WebViewActivity;

import java.util.List;

/**
 * The banner carousel at the top of a home tab. The tab's page data hands it the banners through
 * setBannerList; a tap opens what the banner names.
 */
public class BannerFragment extends Fragment implements View.OnClickListener {

    private static final String TAB_ID_TAG = "TAB_ID_TAG";

    /**
     * Null until setBannerList is called; the list is kept across view creation.
     */
    private List<BannerItem> banners;
    private View rootView;
    private ViewPager pager;

    /**
     * The banners come with the tab's page, so only the tab id is kept; the category and genre
     * ids take no part.
     */
    public static BannerFragment newInstance(int categoryId, int genreId, int tabId) {
        Bundle args = new Bundle();
        args.putInt(TAB_ID_TAG, tabId);
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.banner_fragment, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.banner_pager);
        // Fills the pager if the banners were set before the view existed.
        showBanners();
        return rootView;
    }

    public void setBannerList(List<BannerItem> banners) {
        this.banners = banners;
        showBanners();
    }

    private void showBanners() {
        // Before onCreateView the banners are only stored.
        if (rootView == null) {
            return;
        }
        if (banners == null || banners.isEmpty()) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            // A new adapter is made on each call, so a new list replaces every page.
            pager.setAdapter(new BannerPagerAdapter(banners));
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the BannerItem set on the page in instantiateItem.
        BannerItem banner = (BannerItem) v.getTag();
        Intent intent = null;
        // A banner with a movie never opens its URL; a movie that is none of the three kinds opens
        // nothing.
        if (banner.getMovie() != null) {
            if (banner.getMovie().isMovie()) {
                intent = MovieInfoActivity.createIntent(getActivity(), banner.getMovie());
            } else if (banner.getMovie().isSerial()) {
                intent = MovieListActivity.createCategoryIntent(getActivity(), banner.getMovie().getTitle(), 2, banner.getMovie().getId());
            } else if (banner.getMovie().isPackage()) {
                intent = PackageActivity.newIntent(getActivity(), banner.getMovie());
            }
        } else if (banner.hasUrl()) {
            // A non-zero URL type opens the link inside the app's web view, while zero hands it to
            // whichever app handles the URI.
            if (banner.hasLinkType()) {
                intent = WebViewActivity.createIntent(getActivity(), banner.getUrl(), banner.getUrlType());
            } else {
                intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(banner.getUrl()));
            }
        }
        // A banner with neither a movie nor a URL does nothing on tap.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {

        private final List<BannerItem> items;

        BannerPagerAdapter(List<BannerItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(items.get(position));
            imageView.setOnClickListener(BannerFragment.this);
            // Any orientation other than landscape counts as portrait, which picks the portrait
            // image when the banner has one.
            boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
            // The image is requested at the full screen width in pixels.
            PausableImageLoader.getInstance().displayImage(
                    items.get(position).buildImageUrl(getResources().getDisplayMetrics().widthPixels, portrait), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages outside the range the pager keeps are removed here and built again by
            // instantiateItem.
            container.removeView((View) object);
        }
    }
}
