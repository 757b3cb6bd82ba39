/*
 * Shows search results for one query as four swipeable tabs. readQuery takes the query from the
 * intent and logs non-empty ones to analytics. setupTabs then builds a pager adapter for that
 * query and gives each tab a custom view. A later intent to the same activity repeats both steps,
 * replacing the adapter so the tabs are rebuilt for the new query.
 */
package com.minedor.tvnet.activity.search.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.master.BaseActivity;

public final class SearchActivity extends BaseActivity {

    private String query;

    /**
     * The query travels under the SEARCH_KEY extra, the same key readQuery reads back.
     */
    @NonNull
    public static Intent createIntent(@NonNull Context context, @NonNull String query) {
        return new Intent(context, SearchActivity.class)
                .putExtra("SEARCH_KEY", query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        readQuery(getIntent());
        setupTabs();
    }

    private void setupTabs() {
        ViewPager pager = (ViewPager) findViewById(R.id.search_view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.search_tab);
        SearchPagerAdapter adapter = new SearchPagerAdapter(this, getSupportFragmentManager(), query);

        pager.setAdapter(adapter);
        // Linking the tab layout to the pager creates one tab per adapter page. The loop then
        // gives each tab a custom view with the adapter's title and top icon.
        tabLayout.setupWithViewPager(pager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tabTextView = (TextView) getLayoutInflater().inflate(R.layout.tab_search, tabLayout, false);

            tabTextView.setText(adapter.getPageTitle(i));
            tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, adapter.getTabIcon(i), 0, 0);

            tabLayout.getTabAt(i).setCustomView(tabTextView);
        }

        // Keeping every page alive stops off-screen tabs from being destroyed and reloading on
        // swipe. getCount is one past the last index, and ViewPager clamps it, so with four pages
        // the last tab, the movies tab, is selected.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setCurrentItem(adapter.getCount(), true);
    }


        private void readQuery (Intent intent){
            Bundle extras = intent.getExtras();
            query = extras.getString("SEARCH_KEY");

            if (!TextUtils.isEmpty(query)) {
                trackEvent("Search", "Search", query);


                Answers.getInstance().logSearch(new SearchEvent().putQuery(query));

            }
        }

        @Override
        protected String getScreenName () {
            return "Search";
        }

        @Override
        protected void onNewIntent (Intent intent){
            super.onNewIntent(intent);
            readQuery(intent);
            setupTabs();
        }
    }
