/*
 * Robolectric tests of the navigation drawer and of two screens it reaches, the notification list
 * and the privacy page. The helpers read the drawer's ExpandableListView adapter as {group, child}
 * pairs in drawer order, click a row by first expanding its group and then clicking its flat
 * position, and turn each started intent into one string, so a single equality check covers
 * explicit and implicit intents. Every test calls TestSupport.setUp() before anything else, and
 * some sign in or install a package before the home screen opens. Each click's intent is taken
 * from the shadow's queue straight after that click.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.download.DownloadListActivity;
import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.htmlviewer.help.HtmlViewerActivity;
import com.minedor.tvnet.activity.master.NavDrawerItem;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movielist.MovieListActivity;
import com.minedor.tvnet.activity.notification.NotificationActivity;
import com.minedor.tvnet.activity.promotionpackage.PackageActivity;
import com.minedor.tvnet.activity.setting.SettingActivity;
import com.minedor.tvnet.activity.setting.aboutfilmnet.AboutFilmNetActivity;
import com.minedor.tvnet.activity.setting.ethicalcharter.EthicalCharterActivity;
import com.minedor.tvnet.activity.splash.SplashActivityNew;
import com.minedor.tvnet.activity.voucher.available.AvailableVoucherActivity;
import com.minedor.tvnet.activity.voucher.redeem.RedeemVoucherActivity;
import com.minedor.tvnet.activity.voucher.uservoucher.UserVoucherListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Used both as the expected target and as the prefix of the list screen's extra keys, so the
     * keys below are this class name followed by a suffix.
     */
    private static final String LIST = MovieListActivity.class.getName();

    /**
     * Unlike the helper of the same name in HomeTest, this one does not call setUp, so each test
     * can sign in or install packages first.
     */
    private static HomeActivity openHome() {
        return TestSupport.follow(TestSupport.launch());
    }

    /** Every drawer row as {group, child}, in drawer order. */
    private static List<int[]> rows(Activity activity) {
        // Walks groups in order and each group's children in order, so a group with no children
        // adds nothing. For example, groups with 2 and 3 children yield [0,0], [0,1], [1,0],
        // [1,1], [1,2].
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.base_drawer_lv)).getExpandableListAdapter();
        List<int[]> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(new int[]{g, c});
            }
        }
        return rows;
    }

    private static NavDrawerItem item(Activity activity, int[] row) {
        // Reads the same adapter as rows(), so a pair from rows() always addresses an existing
        // child; the cast needs every child to be a NavDrawerItem.
        return (NavDrawerItem) ((ExpandableListView) activity.findViewById(R.id.base_drawer_lv)).getExpandableListAdapter().getChild(row[0], row[1]);
    }

    /** Clicks the row as a user does: its group expanded, the row clicked. */
    private static void click(Activity activity, int[] row) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.base_drawer_lv);
        // The group is expanded first so that the child has a row in the flat list and its flat
        // position can be resolved.
        list.expandGroup(row[0]);
        // The flat position counts group headers and the children of expanded groups. For example,
        // with group 0 expanded and holding two children, child 0 of group 1 sits at 0 header, 1
        // and 2 children, 3 header, then 4.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(row[0], row[1]));
        // ExpandableListView maps the flat position back to the group and child before it calls
        // the drawer's click listener, so the view can be null and the id 0.
        list.performItemClick(null, flat, 0);
    }

    /** What a started intent opens: the activity class, or the action and the data. */
    private static String target(Intent intent) {
        // An explicit intent gives its class name. An implicit one gives "action data", for
        // example Intent.ACTION_SENDTO followed by a space and the mailto URI. An intent with no
        // data ends in "null".
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void everyDrawerItemOpensWhatItsIdNames() {
        TestSupport.setUp();
        TestSupport.signIn("09120000009");
        HomeActivity home = openHome();
        // seen records every id in the drawer. categories and genres collect the ids carried by
        // the repeated 4500 and 400 rows, one entry per row.
        List<Integer> seen = new ArrayList<>();
        List<Integer> categories = new ArrayList<>();
        List<Integer> genres = new ArrayList<>();
        for (int[] row : rows(home)) {
            NavDrawerItem item = item(home, row);
            int id = item.getId();
            seen.add(id);
            // 2200 is never clicked. 1500 is clicked only in the next test, where it signs out and
            // finishes home, which would end this loop early.
            if (id == 2200 || id == 1500) {
                continue; // profile: another job; exit: below
            }
            click(home, row);
            // Takes the oldest unread started intent off the shadow's queue, so each iteration
            // checks the intent that its own click produced.
            Intent intent = shadowOf(home).getNextStartedActivity();
            // Clicking 100 on home starts nothing; from settings it returns to home, as the next
            // test shows. 3100 starts nothing, which the privacy test also checks.
            if (id == 100 || id == 3100) {
                assertNull("item " + id + " opens nothing here", intent);
                continue;
            }
            assertNotNull("item " + id + " opens something", intent);
            // Ids missing from this switch pass with only the non-null check above.
            switch (id) {
                case 1302:
                    assertEquals(LIST, target(intent));
                    assertTrue(intent.getBooleanExtra("PURCHASE_LIST_TAG", false));
                    break;
                case 1301:
                    assertEquals(LIST, target(intent));
                    assertTrue(intent.getBooleanExtra("WISH_LIST_TAG", false));
                    break;
                case 3400:
                case 1800:
                    assertEquals(RedeemVoucherActivity.class.getName(), target(intent));
                    break;
                case 3200:
                    assertEquals(AvailableVoucherActivity.class.getName(), target(intent));
                    break;
                case 3300:
                    assertEquals(UserVoucherListActivity.class.getName(), target(intent));
                    break;
                case 4500:
                    assertEquals(LIST, target(intent));
                    // The keys are spelled exactly as the list screen reads them: CATEGORY_NAME
                    // and CATEGORY_ID_TAG follow the class name with no underscore, while
                    // _GENRE_ID_TAG has one. Genre rows also carry their title under
                    // CATEGORY_NAME.
                    assertEquals(item.getTitle(), intent.getStringExtra(LIST + "CATEGORY_NAME"));
                    // With a default of 0, a missing extra shows up as 0 and fails the list
                    // comparison at the end.
                    categories.add(intent.getIntExtra(LIST + "CATEGORY_ID_TAG", 0));
                    break;
                case 400:
                    assertEquals(LIST, target(intent));
                    assertEquals(item.getTitle(), intent.getStringExtra(LIST + "CATEGORY_NAME"));
                    genres.add(intent.getIntExtra(LIST + "_GENRE_ID_TAG", 0));
                    break;
                case 5800:
                    assertEquals(DownloadListActivity.class.getName(), target(intent));
                    break;
                case 1200:
                    assertEquals(NotificationActivity.class.getName(), target(intent));
                    break;
                case 2400:
                    assertEquals(SettingActivity.class.getName(), target(intent));
                    break;
                case 2900:
                    assertEquals(Intent.ACTION_SENDTO + " mailto:contact@streaming.example", target(intent));
                    break;
                case 3000:
                    assertEquals(Intent.ACTION_SENDTO + " smsto:3000", target(intent));
                    break;
                case 2500:
                    assertEquals(Intent.ACTION_VIEW + " http://instagram.example/tvnet", target(intent));
                    break;
                case 2700:
                    assertEquals(AboutFilmNetActivity.class.getName(), target(intent));
                    break;
                case 2800:
                    assertEquals(EthicalCharterActivity.class.getName(), target(intent));
                    break;
                case 3900:
                    assertEquals(HtmlViewerActivity.class.getName(), target(intent));
                    assertEquals(1, intent.getIntExtra("TYPE", 0));
                    break;
            }
        }
        // List equality depends on order, so the drawer must list category 1 before category 2,
        // and genre 1 before genre 2.
        assertEquals("the server's categories", Arrays.asList(1, 2), categories);
        assertEquals("the server's genres shown in the drawer", Arrays.asList(1, 2), genres);
        // containsAll checks one way only: the drawer may hold extra ids, but each listed id must
        // appear at least once.
        assertTrue(seen.containsAll(Arrays.asList(100, 2200, 1302, 1301, 1500, 3400, 3200, 3300, 5800, 1800, 1200, 2400, 3100, 2900, 3000, 2500, 2700, 2800, 3900)));
        // Row 3500 appears only when the package installed in the next test is present.
        assertFalse("Telegram is not installed", seen.contains(3500));
    }

    @Test
    public void telegramShowsWhenInstalledHomeReturnsFromOtherScreensAndExitSignsOut() {
        TestSupport.setUp();
        TestSupport.signIn("09120000006");
        // The shadow package manager needs both the package name and an ApplicationInfo with the
        // same name. Installation happens before openHome, so the package is present when the home
        // screen and its drawer are created.
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        telegram.applicationInfo = new ApplicationInfo();
        telegram.applicationInfo.packageName = telegram.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);
        HomeActivity home = openHome();

        TestSupport.clickDrawerItem(home, 3500);
        assertEquals(Intent.ACTION_VIEW + " http://telegram.example/tvnet", target(shadowOf(home).getNextStartedActivity()));

        TestSupport.clickDrawerItem(home, 2400);
        // The settings screen reached through the 2400 click carries the same drawer, so its 100
        // row can be clicked there.
        Activity settings = TestSupport.follow(home);
        TestSupport.clickDrawerItem(settings, 100);
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), target(back));
        // Only the CLEAR_TOP bit is tested through a mask, so other flags on the intent do not
        // affect the result.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Exit comes last because it ends the session and finishes home, after which no other
        // drawer click on home would be meaningful.
        TestSupport.clickDrawerItem(home, 1500);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(SplashActivityNew.class.getName(), target(shadowOf(home).getNextStartedActivity()));
        assertTrue(home.isFinishing());
    }

    @Test
    public void notificationsListTheServersItemsAndATapOpensWhatItsTypeNames() {
        TestSupport.setUp();
        HomeActivity home = openHome();
        TestSupport.clickDrawerItem(home, 1200);
        NotificationActivity notifications = TestSupport.follow(home);
        ListView list = (ListView) notifications.findViewById(R.id.notification_lv);
        // The rows load asynchronously, so the test polls until all five are in the adapter. The
        // empty-state text is checked only after that.
        TestSupport.waitUntil("the notifications", () -> list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, notifications.findViewById(R.id.notification_empty_tv).getVisibility());

        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // With a null convertView the adapter builds a fresh row for each position, so its
            // text can be read without laying out the list.
            View row = list.getAdapter().getView(i, null, list);
            String message = ((TextView) row.findViewById(R.id.notification_row_tv)).getText().toString();
            list.performItemClick(row, i, 0);
            Intent intent = shadowOf(notifications).getNextStartedActivity();
            // The extra read depends on the screen the intent opens: a movie id from the
            // serialized MovieInfo, a serial id, or a package that is also carried as a MovieInfo.
            // For example, "New film: Desert Wind" becomes the MovieInfoActivity name followed by
            // 2.
            String what = intent == null ? "nothing" : target(intent);
            if (MovieInfoActivity.class.getName().equals(what)) {
                what += " " + ((MovieInfo) intent.getSerializableExtra(MovieInfoActivity.class.getName() + "_MOVIE_TAG")).getId();
            } else if (LIST.equals(what)) {
                what += " " + intent.getIntExtra(LIST + "_SERIAL_ID", 0);
            } else if (PackageActivity.class.getName().equals(what)) {
                what += " " + ((MovieInfo) intent.getSerializableExtra("PackageActivity_PACKAGE_ID")).getId();
            }
            opened.add(message + " -> " + what);
        }
        // containsAll ignores order, so the server's notification order does not matter;
        // opened.toString() makes a failure show all five lines.
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList(
                "New film: Desert Wind -> " + MovieInfoActivity.class.getName() + " 2",
                "New episodes of Family Ties -> " + LIST + " 10",
                "Action Pack on sale -> " + PackageActivity.class.getName() + " 20",
                "Read our news -> " + Intent.ACTION_VIEW + " http://streaming.example/news",
                "Welcome to TVNet -> nothing")));
    }

    @Test
    public void privacyItemShowsTheServersPolicyAndTheFaqItemIsDisabled() {
        TestSupport.setUp();
        HomeActivity home = openHome();
        TestSupport.clickDrawerItem(home, 3100);
        assertNull(shadowOf(home).getNextStartedActivity());
        TestSupport.clickDrawerItem(home, 3900);
        HtmlViewerActivity page = TestSupport.follow(home);
        TextView text = (TextView) page.findViewById(R.id.html_text_viewer_tv);
        // The policy text arrives asynchronously, so the test waits for a phrase from it before
        // checking the header and the scroll view.
        TestSupport.waitUntil("the policy", () -> text.getText().toString().contains("We keep your phone number"));
        assertEquals(page.getString(R.string.nav_drawer_privacy_policy), ((TextView) page.findViewById(R.id.html_header)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.scroll_view).getVisibility());
    }
}
