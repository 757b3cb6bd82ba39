/*
 * Hosts one VideoPlayerView that fills the screen and drives it from the activity lifecycle.
 * onCreate builds a StreamSource in one of two ways. If a serialized MovieInfo is present, it uses
 * the movie's id, quality list, HLS url and ads. If not, it uses the url, cached flag and time
 * offset extras. It then starts playback, or shows a toast and finishes if the source is rejected.
 * onPause and onResume pause and resume the player, onWindowFocusChanged re-applies the
 * full-screen flags, and onDestroy stops and releases the player.
 */
package com.minedor.tvnet.activity.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.movieinfo.model.DownloadQuality;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.components.videoplayer.VideoPlayer;
import com.minedor.tvnet.components.videoplayer.VideoPlayerView;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Full-screen landscape player. Plays a whole movie (with its ads) or, from the EPG, a catch-up
 * stream given by its url.
 */
public class MoviePlayerActivity extends AppCompatActivity {
    /**
     * Intent extra keys: createIntent writes only EXTRA_MOVIE and newIntent writes the other
     * three, and onCreate picks its branch by whether EXTRA_MOVIE is present.
     */
    private static final String EXTRA_MOVIE = "movie";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_CACHED_SOURCE = "cached_source";
    private static final String EXTRA_TIME_OFFSET = "time_offset";

    private VideoPlayerView playerView;

    public static Intent createIntent(Context context, MovieInfo movie) {
        // The movie is read back with getSerializableExtra in onCreate, so the whole object
        // travels inside the intent.
        return new Intent(context, MoviePlayerActivity.class)
                .putExtra(EXTRA_MOVIE, movie);
    }

    /**
     * Plays url as given when cachedSource is true. timeOffset (ms) is added to the times the
     * controller shows; the EPG passes the program's start time of day.
     */
    public static Intent newIntent(Context context, String url, boolean cachedSource, int timeOffset) {
        return new Intent(context, MoviePlayerActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_CACHED_SOURCE, cachedSource)
                .putExtra(EXTRA_TIME_OFFSET, timeOffset);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the window starts landscape and full screen; with mask 3
        // (both bars) and mode 2 (sticky), only the window flag takes effect here because no decor
        // view exists yet.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        new PlayerLayoutHelper(this, 3, 2).apply();
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.movie_player_activity);

        VideoPlayer.StreamSource source;
        MovieInfo movie = (MovieInfo) getIntent().getSerializableExtra(EXTRA_MOVIE);
        if (movie != null) {
            // A movie without a quality list gets an empty list rather than null; that empty case
            // is handled by the catch around setVideoSource.
            ArrayList<DownloadQuality> streams = movie.getStreamUrlList() != null
                    ? movie.getStreamUrlList() : new ArrayList<DownloadQuality>();
            source = new VideoPlayer.StreamSource(movie.getId(), streams, movie.getHLSUrl(), false,
                    movie.getAdvertisements());
        } else {
            // Missing extras fall back to false and 0, so a bare url plays uncached with no offset
            // added to the shown times.
            source = new VideoPlayer.StreamSource(getIntent().getStringExtra(EXTRA_URL),
                    getIntent().getBooleanExtra(EXTRA_CACHED_SOURCE, false), false,
                    getIntent().getIntExtra(EXTRA_TIME_OFFSET, 0));
        }

        playerView = new VideoPlayerView(this);
        ((ViewGroup) findViewById(R.id.movie_player_holder)).addView(playerView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            // Ads need a default bitrate, which a movie without streams does not have.
            playerView.setVideoSource(source);
        } catch (NoSuchElementException e) {
            Toast.makeText(this, R.string.cannot_play_video, Toast.LENGTH_SHORT).show();
            finish();
            // Returning skips startPlayback; the view was already attached, so onDestroy still
            // stops and releases it.
            return;
        }
        playerView.startPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.resumePlayback();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs again on each focus change, when the decor view exists, so the hide-navigation and
        // immersive flags that could not be set before super.onCreate are applied here.
        new PlayerLayoutHelper(this, 3, 2).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop comes before release, so playback is halted while the player still exists.
        playerView.stopPlayback();
        playerView.releasePlayer();
    }
}
