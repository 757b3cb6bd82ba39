package com.minedor.tvnet;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.splash.SplashActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithTheServersTabs() {
        TestSupport.setUp();
        Activity splash = TestSupport.launch();
        assertTrue(splash instanceof SplashActivityNew);
        HomeActivity home = TestSupport.follow(splash);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.home_tab);
        assertTrue("the seed has three tabs and live", tabs.getTabCount() >= 3);
        assertTrue(splash.isFinishing());
    }
}
