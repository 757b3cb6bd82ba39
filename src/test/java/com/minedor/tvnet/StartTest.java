/*
 * Robolectric tests of app start-up against the local BackendServer: the launcher screen leading
 * to home with the server's tabs, and the update dialog shown for an outdated version. The update
 * test changes the server's version settings, which outlast the test because the server is started
 * once, so it restores them in a finally block. updateDialog polls for a newly shown dialog and
 * compares it with the one seen before, so an earlier dialog is not taken for the new one.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;

import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.splash.SplashActivityNew;
import com.minedor.tvnet.activity.splash.initialdata.InitialData;
import com.minedor.tvnet.activity.splash.initialdata.InitialDataHandler;
import com.minedor.tvnet.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithTheServersTabs() throws Exception {
        TestSupport.setUp();
        Activity splash = TestSupport.launch();
        assertTrue(splash instanceof SplashActivityNew);
        HomeActivity home = TestSupport.follow(splash);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.home_tab);
        assertTrue("the seed has three tabs and live", tabs.getTabCount() >= 3);
        assertTrue(splash.isFinishing());
        // the splash data, with its app constants, can be put into an Intent or Bundle
        InitialData data = InitialDataHandler.getInstance().fetchInitialData(null);
        assertNotNull(data.getAppConstants());
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(data);
    }

    @Test
    public void anOutdatedVersionIsOfferedTheUpdateWhichAForcedOneCannotSkip() {
        BackendServer server = TestSupport.setUp();
        try {
            // With these values the update dialog can be cancelled and the splash still goes on to
            // home. With both values raised below, cancelling finishes the splash and starts
            // nothing.
            server.setAppVersions(0, 1000);
            Activity splash = TestSupport.launch();
            Dialog recommended = updateDialog(null);
            recommended.findViewById(R.id.update_cancel_bt).performClick();
            assertTrue(TestSupport.follow(splash) instanceof HomeActivity);

            server.setAppVersions(1000, 1000);
            Activity forcedSplash = TestSupport.launch();
            // Passing the earlier dialog makes the wait ignore it, since getLatestDialog returns
            // it until the new splash shows its own.
            updateDialog(recommended).findViewById(R.id.update_cancel_bt).performClick();
            assertTrue(forcedSplash.isFinishing());
            assertNull(shadowOf(forcedSplash).getNextStartedActivity());
        } finally {
            // Resetting both versions keeps later tests from meeting an update dialog on launch.
            server.setAppVersions(0, 0);
        }
    }

    private static Dialog updateDialog(Dialog previous) {
        TestSupport.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
