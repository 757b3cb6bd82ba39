package com.minedor.tvnet.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.home.homefagment.UserInfoFragment;
import com.minedor.tvnet.activity.home.tab.HomeTab;
import com.minedor.tvnet.activity.master.BasePaymentActivity;
import com.minedor.tvnet.application.FilmNetApplication;

import java.util.List;

/**
 * Home screen with one pager page per tab and a user-info footer fragment.
 */
public class HomeActivity extends BasePaymentActivity
{

    private UserInfoFragment footerFragment;
    private HomePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private List<HomeTab> tabs;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tabs = ((FilmNetApplication) getApplication()).getHomeTabs();
        // Without tab data there is nothing to show, so the activity closes.
        if (tabs == null)
            finish();
        else
        {
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), this, tabs);
            viewPager = (ViewPager) findViewById(R.id.home_view_pager);
            // Keeps up to ten neighbouring pages alive so switching tabs does not rebuild their
            // fragments.
            viewPager.setOffscreenPageLimit(10);
            viewPager.setAdapter(pagerAdapter);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.home_tab);
            tabLayout.setupWithViewPager(viewPager);
            // Each tab gets a custom title view so the styled span from the adapter is shown.
            for (int i = 0; i < tabLayout.getTabCount(); i++)
            {
                TextView tabTitleView = (TextView) getLayoutInflater().inflate(R.layout.tab_view, tabLayout, false);
                tabTitleView.setText(pagerAdapter.getPageTitle(i));
                tabLayout.getTabAt(i).setCustomView(tabTitleView);
            }
            // Opens on the last tab; with live enabled the live page sits one past it at
            // index tabs.size().
            viewPager.setCurrentItem(tabs.size() - 1, true);
            footerFragment = new UserInfoFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.home_footer_fragment, footerFragment).commit();
        }
    }

    /**
     * After a payment the footer fetches the profile again, with the new credit.
     */
    @Override
    public void onPaymentComplete()
    {
        if (footerFragment != null)
            footerFragment.loadProfile();
    }


    @Override
    protected String getScreenName()
    {
        return "Home";
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        if (footerFragment != null)
            footerFragment.refresh();
    }


    /**
     * A sign-in from the drawer lands here: the footer shows the user and fetches the profile, as
     * after signing in from the footer itself.
     */
    @Override
    public void refresh()
    {
        if (footerFragment != null)
        {
            footerFragment.refresh();
            footerFragment.loadProfile();
        }
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Index tabs.size() is the live page when live is enabled; otherwise the pager clamps
        // it to the last tab.
        if (viewPager != null && tabs != null && tabs.size() != 0)
            viewPager.setCurrentItem(tabs.size(), true);
    }


    @Override
    public void onBackPressed()
    {
        if (tabs != null && tabs.size() != 0)
        {
            // Back leaves only from the last tab, the page the screen opens on; elsewhere
            // it first returns to that tab.
            if (viewPager.getCurrentItem() == (tabs.size() - 1))
                super.onBackPressed();
            else
                viewPager.setCurrentItem(tabs.size() - 1);
        }
        else
            super.onBackPressed();
    }
}
