/*
 * Robolectric tests drive the live-TV screens against the test backend. Each test reaches the home
 * screen's live page through livePage, then clicks through to the live player or the programme
 * guide. It checks stream URIs, dialogs and started intents. setUp takes the BackendServer from
 * TestSupport and switches the JVM default time zone to Asia/Tehran, and tearDown restores the
 * saved zone. Date-dependent assertions therefore see Tehran days while other tests keep their own
 * zone. Pages load their data asynchronously, so every check that depends on loaded content goes
 * through TestSupport.waitUntil with a description and a condition.
 */
package com.minedor.tvnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.minedor.tvnet.activity.home.HomeActivity;
import com.minedor.tvnet.activity.live.ChannelListFragment;
import com.minedor.tvnet.activity.live.LivePlayerActivity;
import com.minedor.tvnet.activity.live.epg.EpgActivity;
import com.minedor.tvnet.activity.player.MoviePlayerActivity;
import com.minedor.tvnet.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private BackendServer server;
    /**
     * Zone saved by setUp and restored by tearDown; TimeZone.setDefault changes the whole JVM, so
     * leaving Tehran set would leak into later tests in the same run.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        // The users' devices run on Tehran time, as the guide's times do.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The home screen's live page with its channels loaded. */
    private ChannelListFragment livePage() {
        HomeActivity home = TestSupport.follow(TestSupport.launch());
        // A one-slot array, because the lambda below can only capture effectively final locals yet
        // has to hand the found fragment back to this method.
        ChannelListFragment[] page = new ChannelListFragment[1];
        TestSupport.waitUntil("the live page's channels", () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // A fragment counts only when its view exists and its list already shows two rows,
                // so the wait ends once the server's two channels are on screen; if several
                // fragments match, the last one seen wins.
                if (f instanceof ChannelListFragment && f.getView() != null
                        && list(f).getChildCount() == 2) {
                    page[0] = (ChannelListFragment) f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.live_rv);
    }

    private static String rowTitle(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.live_row_title_tv)).getText().toString();
    }

    @Test
    public void homeLivePageListsTheChannelsAndRefreshes() {
        ChannelListFragment page = livePage();
        RecyclerView list = list(page);
        assertEquals("Channel One", rowTitle(list, 0));
        assertEquals("Sport", rowTitle(list, 1));
        View empty = page.getView().findViewById(R.id.live_list_no_content_tv);
        // The no-content text must stay hidden while the list has rows.
        assertTrue(empty.getVisibility() != View.VISIBLE);

        // The refresh is triggered directly through onRefresh; the wait then requires both the two
        // rows back and the load progress bar gone, so the assertion after it runs on the reloaded
        // list.
        page.onRefresh();
        TestSupport.waitUntil("the refreshed list", () -> list.getChildCount() == 2
                && page.getView().findViewById(R.id.live_list_load_pb).getVisibility() != View.VISIBLE);
        assertEquals("Sport", rowTitle(list, 1));
    }

    @Test
    public void channelPlaysLiveAndTimeShiftedFromTheSetting() {
        ChannelListFragment page = livePage();
        list(page).getChildAt(0).performClick();
        LivePlayerActivity player = TestSupport.follow(page.getActivity());
        SimpleExoPlayerView view = (SimpleExoPlayerView) player.findViewById(R.id.exo_player);
        // Without a delay, the HLS URI carries only the programme id of the clicked channel.
        assertEquals(server.baseUrl() + "live.ashx?programId=1",
                ((HlsMediaSource) view.getPlayer().getMediaSource()).getUri().toString());

        player.findViewById(R.id.delay_iv).performClick();
        // Picking 5 in the delay dialog must yield delay=300 in the URI, that is 5 × 60, once the
        // confirm button rebuilds the media source.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(5);
        dialog.findViewById(R.id.delay_confirm).performClick();
        assertEquals(server.baseUrl() + "live.ashx?programId=1&delay=300",
                ((HlsMediaSource) view.getPlayer().getMediaSource()).getUri().toString());
        // After the delayed source is set, the player is still set to play and the dialog has
        // closed.
        assertTrue(view.getPlayer().getPlayWhenReady());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void guideOffersFourteenDaysAndReplaysStartedProgrammes() {
        ChannelListFragment page = livePage();
        list(page).getChildAt(1).findViewById(R.id.epg_iv).performClick();
        EpgActivity epg = TestSupport.follow(page.getActivity());
        Spinner spinner = (Spinner) epg.findViewById(R.id.spinner);
        RecyclerView programmes = (RecyclerView) epg.findViewById(R.id.rv);
        // The day spinner offers 14 entries, and entry 0 is today's date as yyyy-MM-dd in Tehran
        // time, so the formatter is given the same zone as the test's default.
        assertEquals(14, spinner.getAdapter().getCount());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        assertEquals(day.format(new Date()), spinner.getAdapter().getItem(0));
        // Today: the channel's three programmes.
        TestSupport.waitUntil("today's programmes", () -> programmes.getVisibility() == View.VISIBLE
                && programmes.getChildCount() == 3);

        // Yesterday: every programme has started; the first replays from the catch-up setting.
        spinner.setSelection(1);
        TestSupport.waitUntil("yesterday's programmes", () -> programmes.getVisibility() == View.VISIBLE
                && programmes.getChildCount() == 3);
        assertEquals("Football Review", ((TextView) programmes.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The hour is padded to two characters with a space, so a programme at 8 o'clock reads "
        // 8:00".
        assertEquals(" 8:00", ((TextView) programmes.getChildAt(0).findViewById(R.id.time)).getText().toString());
        // The duration label is 90 followed by the Persian word for minutes.
        assertEquals("90 دقیقه", ((TextView) programmes.getChildAt(0).findViewById(R.id.duration)).getText().toString());
        programmes.getChildAt(0).performClick();
        Intent replay = shadowOf(epg).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), replay.getComponent().getClassName());
        String url = replay.getStringExtra("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "m3u8.ashx?programId=2&estartTime="));
        // The replay intent carries time_offset 8 × 3600 × 1000 = 28,800,000 ms, the programme's
        // 8:00 start in milliseconds; its URL is the m3u8 handler for programme 2 followed by an
        // estartTime value.
        assertEquals(8 * 3600 * 1000, replay.getIntExtra("time_offset", -1));

        // A day without programmes shows the empty text and no old rows.
        spinner.setSelection(2);
        TestSupport.waitUntil("the empty text", () -> epg.findViewById(R.id.no_content).getVisibility() == View.VISIBLE
                && epg.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        // Either the list is hidden or its adapter is empty, so yesterday's three rows cannot
        // linger under the empty text.
        assertTrue(programmes.getVisibility() != View.VISIBLE || programmes.getAdapter().getItemCount() == 0);
    }

    @Test
    public void futureProgrammeOpensNothing() {
        ChannelListFragment page = livePage();
        list(page).getChildAt(0).findViewById(R.id.epg_iv).performClick();
        EpgActivity epg = TestSupport.follow(page.getActivity());
        RecyclerView programmes = (RecyclerView) epg.findViewById(R.id.rv);
        TestSupport.waitUntil("today's programmes", () -> programmes.getVisibility() == View.VISIBLE
                && programmes.getChildCount() == 4);
        // Drains every queued started intent, so the assertNull below judges only what the click
        // on the last row starts.
        while (shadowOf(epg).getNextStartedActivity() != null) {
            // earlier starts are not this click's
        }
        // Row index 3, the fourth of the channel's programmes today, is the one this test treats
        // as not yet started; clicking it must start no activity.
        programmes.getChildAt(3).performClick();
        assertNull(shadowOf(epg).getNextStartedActivity());
    }
}
