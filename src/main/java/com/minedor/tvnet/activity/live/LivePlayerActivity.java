/*
 * Plays a channel's HLS stream full-screen in landscape with ExoPlayer and lets the viewer watch
 * it with a delay. The Channel arrives in the intent, and the delay in minutes survives recreation
 * through the saved state. loadStream builds either the channel's own playback URL or, for a
 * nonzero delay, a live-server URL carrying the channel code and the delay in seconds. It then
 * prepares the single player with that source and starts playback. Tapping the delay icon opens
 * DelayDialog, whose choice reloads the stream. Pause and resume toggle playback, and back or
 * destroy stops and releases the player.
 */
package com.minedor.tvnet.activity.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.live.epg.DelayDialog;
import com.minedor.tvnet.activity.player.PlayerLayoutHelper;
import com.minedor.tvnet.network.ServerConfig;

public class LivePlayerActivity extends AppCompatActivity implements View.OnClickListener, DelayDialog.OnDelayChosenListener {
    /**
     * Delay in minutes; 0 selects the channel's plain playback URL.
     */
    private int delay = 0;
    SimpleExoPlayer player;
    private boolean playing=false;
    Handler handler;
    private Channel channel;
    public static Intent createIntent(Context context, Channel channel) {
        return new Intent(context, LivePlayerActivity.class).
                putExtra("channel", channel);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        new PlayerLayoutHelper(this, 3, 2).apply();
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.live_player_activity);
        // The channel is always read from the intent, even after recreation; only the delay is
        // restored from saved state.
        channel=(Channel) getIntent().getSerializableExtra("channel");
        if (savedInstanceState!=null){
            delay=savedInstanceState.getInt("DELAY", 0);
        }


        SimpleExoPlayerView playerView = (SimpleExoPlayerView) findViewById(R.id.exo_player);
        findViewById(R.id.delay_iv).setOnClickListener(this);

        playerView.setUseController(false);
        // Created on the main thread and handed to each HlsMediaSource as its event handler, with
        // a null event listener.
        handler = new Handler();
        // Bandwidth measurements feed the adaptive track selection, which picks stream variants by
        // measured throughput.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory), new DefaultLoadControl());

        playerView.setPlayer(player);

        loadStream();

        // Keeps the screen on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playing=false;
    }

    @Override
    public void onClick(View v) {
        // The dialog opens preset to the current delay and reports the viewer's choice to
        // onDelayChosen.
        new DelayDialog(this, this, delay).show();
    }

    @Override
    public void onDelayChosen(int delay) {
        this.delay = delay;
        if (delay==0){
            loadStream();
        }

        loadStream();

    }

    private void loadStream(){
        Uri stream;
        if (delay!=0){
            // The delay is sent in seconds, so a 5 minute delay gives delay=300 in the query, next
            // to programId set to the channel code.
            stream = Uri.parse(ServerConfig.getInstance().getLiveUrl() + "live.ashx?programId="+channel.getChannelCode()+"&delay="+delay*60);
        }else {
            stream = Uri.parse(channel.getPlaybackUrl());
        }
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.minedor.tvnet"));
        HlsMediaSource videoSource = new HlsMediaSource(stream,
                dataSourceFactory, handler, null);
        // Preparing with a new source replaces the current one, so the same player serves every
        // delay change.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (player!=null){
            player.stop();
            player.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops advancing while the activity is paused, and the player keeps its prepared
        // source for onResume.
        if (player!=null){
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player!=null){
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The layout helper is applied again on every window focus change, not only at creation.
        new PlayerLayoutHelper(this, 3, 2).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player!=null){
            player.stop();
            player.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("channel", channel);
        outState.putInt("DELAY", delay);
        super.onSaveInstanceState(outState);
    }
}
