/*
 * Builds the navigation drawer's group-to-children map once and caches it on the application,
 * returning the cached map on later calls. A LinkedHashMap keeps insertion order, which
 * NavDrawerAdapter uses as display order, so the order of the put calls below is the on-screen
 * order. Titled, enabled keys become expandable sections with a two-icon list. Untitled, disabled
 * keys only hold rows that the adapter shows as top-level entries.
 */
package com.minedor.tvnet.activity.master;

import android.text.TextUtils;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.splash.initialdata.AppConstants;
import com.minedor.tvnet.application.FilmNetApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NavMenuFactory {
    /**
     * The activity supplies the strings, the application and the package check, and all of them
     * are read only when no cached menu exists.
     */
    static Map<NavDrawerItem, List<NavDrawerItem>> createMenu(final BaseActivity activity) {
        Map<NavDrawerItem, List<NavDrawerItem>> nDrawerItems =
                ((FilmNetApplication) activity.getApplication()).getNavDrawerItems();

        // Because the first result is cached, titles, optional rows and installed-app checks
        // reflect the moment of the first build. For example, a messaging app installed later gets
        // no row until the application's cached map is replaced.
        if (nDrawerItems == null) {
            AppConstants appConstants = ((FilmNetApplication) activity.getApplication()).getAppConstants();
            nDrawerItems = new LinkedHashMap<>();

            // Each hidden group gets a fresh untitled key, and since keys match by identity, the
            // repeated empty titles below stay separate groups.
            NavDrawerItem title = new NavDrawerItem(0, 0, "", false);
            List<NavDrawerItem> items = new ArrayList<>();
            items.add(new NavDrawerItem(0, 100, activity.getString(R.string.nav_drawer_home), true, R.drawable.ic_home));
            nDrawerItems.put(title, items);

            // Index 0 is the icon the adapter shows; the adapter never reads the second, expanded
            // icon.
            title = new NavDrawerItem(0, 0, activity.getString(R.string.nav_drawer_user_account), true, new ArrayList<Integer>() {{
                add(R.drawable.ic_user_account);
                add(R.drawable.ic_user_account_expanded);
            }});
            items = new ArrayList<>();
            items.add(new NavDrawerItem(1, 2200, activity.getString(R.string.nav_drawer_profile), true));
            items.add(new NavDrawerItem(1, 1302, activity.getString(R.string.nav_drawer_purchased), true));
            items.add(new NavDrawerItem(1, 1301, activity.getString(R.string.nav_drawer_my_list), true));
            items.add(new NavDrawerItem(1, 1500, activity.getString(R.string.nav_drawer_exit), true));
            nDrawerItems.put(title, items);


            title = new NavDrawerItem(0, 0, activity.getString(R.string.nav_drawer_voucher), true, new ArrayList<Integer>() {
                {
                    add(R.drawable.ic_voucher);
                    add(R.drawable.icon_voucher_expanded);
                }
            });
            items = new ArrayList<>();
            items.add(new NavDrawerItem(1, 3400, activity.getString(R.string.nav_drawer_redeem_voucher), true));
            items.add(new NavDrawerItem(1, 3200, activity.getString(R.string.nav_drawer_voucher_list), true));
            items.add(new NavDrawerItem(1, 3300, activity.getString(R.string.nav_drawer_user_vouchers), true));
            nDrawerItems.put(title, items);

            title = new NavDrawerItem(0, 0, activity.getString(R.string.nav_drawer_category), true, new ArrayList<Integer>() {
                {
                    add(R.drawable.ic_category);
                    add(R.drawable.ic_category_expanded);
                }
            });
            // The category and genre sections are added only when the application returns a
            // non-null list; a null list drops the whole section, title included.
            items = ((FilmNetApplication) activity.getApplication()).buildCategoryItems();
            if (items != null)
                nDrawerItems.put(title, items);

            title = new NavDrawerItem(0, 0, activity.getString(R.string.nav_drawer_film), true, new ArrayList<Integer>() {
                {
                    add(R.drawable.ic_genre);
                    add(R.drawable.ic_genre_expanded);
                }
            });
            items = ((FilmNetApplication) activity.getApplication()).buildGenreItems();
            if (items != null)
                nDrawerItems.put(title, items);

            // Three tool entries follow the sections as top-level rows under a hidden key.
            title = new NavDrawerItem(0, 0, "", false);
            items = new ArrayList<>();
            items.add(new NavDrawerItem(1, 5800, activity.getString(R.string.nav_drawer_download_manager), true, R.drawable.ic_download_manager));
            items.add(new NavDrawerItem(1, 1800, activity.getString(R.string.nav_drawer_scanner), true, R.drawable.ic_barcode));
            items.add(new NavDrawerItem(1, 1200, activity.getString(R.string.nav_drawer_notification), true, R.drawable.ic_notification_navdrawer));
            nDrawerItems.put(title, items);

            title = new NavDrawerItem(0, 0, "", false);
            items = new ArrayList<>();
            // Settings gets its own hidden group so it stands as a separate top-level row after
            // the tools.
            items.add(new NavDrawerItem(0, 2400, activity.getString(R.string.nav_drawer_setting), true, R.drawable.ic_setting));
            nDrawerItems.put(title, items);

            title = new NavDrawerItem(0, 0, activity.getString(R.string.nav_drawer_support), true, new ArrayList<Integer>() {
                {
                    add(R.drawable.ic_support);
                    add(R.drawable.ic_support_expanded);
                }
            });
            items = new ArrayList<>();
            items.add(new NavDrawerItem(1, 3100, activity.getString(R.string.nav_Drawer_faq), false));
            nDrawerItems.put(title, items);

            title = new NavDrawerItem(0, 0, activity.getString(R.string.contact_us), true, new ArrayList<Integer>() {
                {
                    add(R.drawable.ic_contanc_us);
                    add(R.drawable.ic_contanc_us_expanded);
                }
            });
            items = new ArrayList<>();
            // Email is always listed; the other contact rows depend on appConstants.
            items.add(new NavDrawerItem(1, 2900, activity.getString(R.string.nav_drawer_email), true));
            // With null constants only email appears. Each optional row also needs a non-empty
            // value, and the messaging row also needs its app installed.
            if (appConstants != null) {
                if (!TextUtils.isEmpty(appConstants.getTelegramUrl()) && activity.isPackageInstalled("org.telegram.messenger"))
                    items.add(new NavDrawerItem(1, 3500, activity.getString(R.string.nav_drawer_telegram), true));
                if (!TextUtils.isEmpty(appConstants.getSmsNumber()))
                    items.add(new NavDrawerItem(1, 3000, activity.getString(R.string.nav_drawer_sms), true));
                if (!TextUtils.isEmpty(appConstants.getInstagramUrl()))
                    items.add(new NavDrawerItem(1, 2500, activity.getString(R.string.nav_drawer_insta), true));
            }
            nDrawerItems.put(title, items);

            title = new NavDrawerItem(0, 0, activity.getString(R.string.nav_drawer_about_us), true, new ArrayList<Integer>() {
                {
                    add(R.drawable.ic_about_us);
                    add(R.drawable.ic_about_us_expanded);
                }
            });
            items = new ArrayList<>();
            items.add(new NavDrawerItem(1, 2700, activity.getString(R.string.about_film_net), true));
            items.add(new NavDrawerItem(1, 2600, activity.getString(R.string.about_us), true));
            items.add(new NavDrawerItem(1, 2800, activity.getString(R.string.ethical_charter), true));
            items.add(new NavDrawerItem(1, 3900, activity.getString(R.string.nav_drawer_privacy_policy), true));
            nDrawerItems.put(title, items);


            ((FilmNetApplication) activity.getApplication()).setNavDrawerItems(nDrawerItems);
        }
        return nDrawerItems;
    }
}
