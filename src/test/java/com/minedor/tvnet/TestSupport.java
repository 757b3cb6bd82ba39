package com.minedor.tvnet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.verification.VerifyResult;
import com.minedor.tvnet.backend.BackendServer;
import com.minedor.tvnet.network.ServerConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared test set-up: the backend stand-in, the app pointed at it, waiting for background work. */
public final class TestSupport {
    /**
     * Started once per JVM and shared by all test classes, so its accounts and balances last
     * between tests.
     */
    private static BackendServer server;

    private TestSupport() {
    }

    /** Starts the stand-in once and points the app's server settings at it, as a guest. */
    public static BackendServer setUp() {
        try {
            if (server == null) {
                server = BackendServer.start();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        Context context = RuntimeEnvironment.getApplication();
        ServerConfig.getInstance().setBaseUrl(context, server.baseUrl());
        ServerConfig.getInstance().setLiveUrl(context, server.baseUrl());
        ServerConfig.getInstance().setCatchupUrl(context, server.baseUrl());
        // Every test starts signed out.
        UserSession.getInstance().clearSession(context);
        return server;
    }

    /** Signs the phone in as the verification dialogs would, with a key from the stand-in. */
    public static void signIn(String phone) {
        // The JSON is parsed with Gson so the same VerifyResult fields as a server reply are set.
        // The token comes from the server so it accepts the requests. The phone must not contain a
        // double quote.
        String json = "{\"token\":\"" + server.tokenFor(phone) + "\",\"phoneNumber\":\"" + phone
                + "\",\"verified\":true,\"operatorType\":1}";
        UserSession.getInstance().saveLogin(RuntimeEnvironment.getApplication(), new Gson().fromJson(json, VerifyResult.class));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper's tasks one at a time until the condition holds; fails after ten seconds. */
    public static void stepUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            sleep(10);
        }
    }

    /** Waits until background work makes the condition hold, and 300 ms more, without running the main looper. */
    public static void waitInBackground(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
        sleep(300);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the activity to start another one and starts that one as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // An array holds the intent because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // getNextStartedActivity removes the intent it returns, so each follow takes the next one.
        return (T) start(next[0]);
    }

    /** Starts the activity the intent names, through create, start and resume. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        // Only explicit intents work here, because the class is loaded from the component name.
        assertNotNull(intent.getComponent());
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and makes the window visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The launcher activity of the manifest, started as the launcher starts it. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher", intent);
        return start(intent);
    }

    /** Clicks the drawer entry with this id as a user does: expands its group and clicks the row. */
    public static void clickDrawerItem(Activity activity, int itemId) {
        // Only child rows are searched, so a group id fails below.
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) activity.findViewById(R.id.base_drawer_lv);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((com.minedor.tvnet.activity.master.NavDrawerItem) adapter.getChild(g, c)).getId() == itemId) {
                    // The group is expanded first, because a child of a collapsed group has no
                    // flat position.
                    list.expandGroup(g);
                    int flat = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, c));
                    // No view is passed, so the click listener must not use it.
                    list.performItemClick(null, flat, adapter.getChildId(g, c));
                    return;
                }
            }
        }
        fail("no drawer item " + itemId);
    }
}
