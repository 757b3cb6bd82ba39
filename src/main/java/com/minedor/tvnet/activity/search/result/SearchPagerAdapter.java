/*
 * Supplies the four search tabs, each a SearchResultFragment for one content type code, with their
 * titles and icons. The position order in tabTypes fixes which fragment, title and icon each tab
 * gets, so tabIcons and the title switch must stay aligned with it.
 */
package com.minedor.tvnet.activity.search.result;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;

import com.dalvenor.framework.font.FontLoader;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.minedor.tvnet.R;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

    // KEEP ORDER OF THESE IDs
    private static final int[] tabTypes = {32, 8, 16, 4};
    /**
     * Indexed by the same position as tabTypes: people, package, serial and movie icons in turn.
     */
    private static final int[] tabIcons = {
            R.drawable.ic_people_grey_600_24dp,
            R.drawable.ic_playlist_play_grey_600_24dp,
            R.drawable.ic_live_tv_grey_600_24dp,
            R.drawable.ic_local_movies_grey_600_24dp
    };


    private SparseArray<Fragment> fragments;
    private Context context;
    private String searchKey;

    public SearchPagerAdapter(Context context, FragmentManager fm, String searchKey) {
        super(fm);
        fragments = new SparseArray<>();
        this.context = context;
        this.searchKey = searchKey;

    }


    /**
     * Makes a fresh fragment with the search key on each call and stores it in the position map,
     * replacing any earlier entry at that position.
     */
    @Override
    public Fragment getItem(int position) {
        fragments.put(position, SearchResultFragment.newInstance(searchKey, tabTypes[position]));
        return fragments.get(position);
    }

    public int getTabIcon(int position) {
        return tabIcons[position];
    }

    @Override
    public int getCount() {
        return tabTypes.length;
    }

    /**
     * Looks up the title by type code rather than by position, then spans the whole string with
     * the asset typeface and the normal text size. Every code in tabTypes has a case, so each tab
     * gets a named title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String pageTitle = "";

        switch (tabTypes[position]) {
            case 4:
                pageTitle = context.getString(R.string.movie);
                break;
            case 8:
                pageTitle = context.getString(R.string.pro_package);
                break;
            case 16:
                pageTitle = context.getString(R.string.serial);
                break;
            case 32:
                pageTitle = context.getString(R.string.persons);
                break;
        }

        Typeface face = FontLoader.getTypeface(context.getAssets(), "byekan.ttf");
        SpannableString ss = new SpannableString(pageTitle);
        ss.setSpan(new RTypefaceSpan(face), 0, pageTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.general_text_size_normal)), 0, pageTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }
}
