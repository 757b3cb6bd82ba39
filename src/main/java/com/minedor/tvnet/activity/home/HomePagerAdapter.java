/*
 * Supplies the home screen's pager, mapping each page position to a fragment and a styled title.
 * showLive is read once from the application when the adapter is built, so the page count and the
 * live page's position stay fixed for the adapter's lifetime. getItem, getCount and getPageTitle
 * all share one rule: when showLive is set, the last position is the live page and every earlier
 * position is a tab index.
 */
package com.minedor.tvnet.activity.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.dalvenor.framework.font.FontLoader;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.home.homefagment.HomeFragment;
import com.minedor.tvnet.activity.home.tab.HomeTab;
import com.minedor.tvnet.activity.live.ChannelListFragment;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.activity.master.BaseFragment;
import com.minedor.tvnet.activity.movielist.MovieListFragment;
import com.minedor.tvnet.application.FilmNetApplication;

import java.util.List;

/**
 * Pages are the home tabs in list order, plus a trailing live channel page when live is
 * enabled.
 */
public class HomePagerAdapter extends FragmentPagerAdapter
{
    private Context context;
    private List<HomeTab> tabs;
    private boolean showLive;


    public HomePagerAdapter(FragmentManager fm, Context context, List<HomeTab> tabs)
    {
        super(fm);
        this.context = context;
        this.tabs = tabs;
        // The context has to be a BaseActivity, since it is cast to reach the application.
        showLive = ((FilmNetApplication) ((BaseActivity) context).getApplication()).isLiveEnabled();
    }


    @Override
    public Fragment getItem(int position)
    {
        BaseFragment baseFragment;
        if (showLive)
        {
            // The extra live page is always the last position, one past the final tab.
            if (position == getCount() - 1)
                baseFragment = new ChannelListFragment();
            else
            {
                HomeTab tab = tabs.get(position);
                // Tabs with an id of zero or less open a movie list built from the whole tab;
                // positive ids open a home fragment by id alone.
                if (tab.getId() <= 0)
                    baseFragment = MovieListFragment.newInstance(tab);
                else
                    baseFragment = HomeFragment.newInstance(tab.getId());
            }
        }
        else
        {
            // Without live, every position is a direct index into the tab list.
            HomeTab tab = tabs.get(position);
            if (tab.getId() <= 0)
                baseFragment = MovieListFragment.newInstance(tab);
            else
                baseFragment = HomeFragment.newInstance(tab.getId());
        }
        return baseFragment;
    }


    @Override
    public int getCount()
    {
        // A null tab list yields no pages even when live is enabled.
        return tabs != null ? (showLive ? tabs.size() + 1 : tabs.size()) : 0;
    }


    @Override
    public CharSequence getPageTitle(int position)
    {
        SpannableString sString;
        if (showLive)
        {
            String title;
            // With three tabs and live on, the count is 4, so position 3 gets the live title.
            if (position == getCount() - 1)
                title = context.getString(R.string.home_live_title);
            else
                title = tabs.get(position).getName();
            sString = new SpannableString(title);
            // Both spans cover the whole title: the bundled font, and a size two pixels below the
            // normal text size.
            sString.setSpan(new RTypefaceSpan(FontLoader.getTypeface(context.getAssets(), "byekan.ttf")), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.general_text_size_normal) - 2), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            String title = tabs.get(position).getName();
            sString = new SpannableString(title);
            // The same styling as the live branch, so tab titles look alike whether or not live is
            // shown.
            sString.setSpan(new RTypefaceSpan(FontLoader.getTypeface(context.getAssets(), "byekan.ttf")), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.general_text_size_normal) - 2), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sString;
    }
}
