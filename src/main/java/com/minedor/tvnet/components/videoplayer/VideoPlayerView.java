/*
 * A RelativeLayout that hosts a replaceable video player, its media controller, ad overlays, a
 * quality picker and seek-preview thumbnails. startPlayback and seekTo first play a pending
 * pre-roll ad (key 0 in the advertisements map) and then the movie, both through playUri.
 * progressRunnable polls the same map once a second on the main Handler to show timed image ads.
 * The player callbacks onPrepared, onCompletion and onError drive the ad countdown, the end of
 * ads, retries and a switch to the legacy player. Background threads open a MediaMetadataRetriever
 * on a look-ahead URL to fill frameCache with frames shown above the seekbar, while fields such as
 * started, adPlaying, position and currentBitrate carry state between these paths.
 */
package com.minedor.tvnet.components.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvenor.framework.font.FontLoader;
import com.dalvenor.framework.util.text.TextUtil;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.ui.spannable.RTypefaceSpan;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.movieinfo.ImageInfo;
import com.minedor.tvnet.activity.movieinfo.MovieInfoActivity;
import com.minedor.tvnet.activity.movieinfo.model.DownloadQuality;
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.activity.movieinfo.model.PlaybackInfo;
import com.minedor.tvnet.application.FilmNetApplication;
import com.minedor.tvnet.components.videoplayer.videoview.VideoPlayerAdapter;
import com.minedor.tvnet.components.videoplayer.exo.ExoVideoPlayer;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Implements the controller and player listener interfaces itself, so one instance receives view
 * clicks, controller events and player state changes. The Handler field binds to the looper of the
 * thread that constructs the view, and every runnable posted to it runs there.
 */
public class VideoPlayerView extends RelativeLayout implements View.OnClickListener,
        FilmnetMediaController.ControllerListener, VideoPlayer.PlayerListener {

    /**
     * Callbacks fired from this view's own methods: paused from pausePlayback, resumed from
     * resumePlayback once started, released from releasePlayer and stopped from stopPlayback.
     * Started fires from both playUri and onPrepared, so a listener can receive it twice for one
     * start.
     */
    public interface VideoPlayerViewListener {
        public void onPlayerPaused(VideoPlayerView player);

        public void onPlayerResumed(VideoPlayerView player);

        public void onPlayerReleased(VideoPlayerView player);

        public void onPlayerStarted(VideoPlayerView player);

        public void onPlayerStopped(VideoPlayerView player);
    }

    private static final String TAG = VideoPlayerView.class.getName();
    /**
     * Null until setVideoPlayerListener is called, and every call site checks for null before
     * notifying.
     */
    private VideoPlayerViewListener listener = null;
    /**
     * Fetched lazily in sendAnalyticsEvent and set back to null after a failed send, so the next
     * event fetches it again.
     */
    private Tracker analyticsTracker;

    private ImageView playButton;
    private View previewView;
    private ImageView posterView;
    /**
     * Replaced by resetPlayback and set to null by releasePlayer. Many methods check for null, but
     * getPosition and resumePlayback call it without a check, so they need a player to exist.
     */
    private VideoPlayer player;
    private FilmnetMediaController mediaController;

    private Handler handler = new Handler();
    /**
     * Selected progressive bitrate in kbps. It matches DownloadQuality.getKbps values and is the
     * key for qualityViews.
     */
    private int currentBitrate;
    /**
     * Start position in milliseconds for the next movie playUri. seekTo, switchQuality and the
     * quality_item click set it, and onPrepared applies it again when the player opens near the
     * beginning.
     */
    private long position;
    private Context context;
    /**
     * The ad being played. onPrepared runs the pre-roll countdown from it and clears it when the
     * countdown ends, and onError puts it back into advertisements when switching players.
     */
    private PlaybackInfo currentAdvertisement;
    /**
     * Seconds counted against an ad's skip time. The image-ad tick and the pre-roll countdown
     * share it, and only the end of the pre-roll countdown resets it to 0.
     */
    private long adElapsed = 0;
    private View progressView;
    private ViewGroup videoHolder;
    /**
     * Set by setVideoSource. playMovie, onCompletion, the quality click handler and the error path
     * of prepareLookAhead dereference it, so it must be set before playback starts.
     */
    private VideoPlayer.StreamSource videoSource;
    /**
     * Ads keyed by start time in whole seconds, where key 0 is the pre-roll. Entries are removed
     * as they are used, so each ad shows at most once unless onError puts it back.
     */
    private Map<Integer, PlaybackInfo> advertisements;
    private ImageView adImageView;
    private Button skipButton;
    private Button moreInfoButton;
    private TextView adSubtitleView;
    private FilmnetMediaController.FullScreenHandler fullScreenHandler;
    private View qualityContainer;
    /**
     * Number of equal slices the duration is split into for look-ahead frames. It is 10 until the
     * extractor computes it from the media duration.
     */
    private int seekDivisions = 10;
    private ImageView thumbnailView;
    /**
     * Opened on a background thread in prepareLookAhead and released on another thread in
     * releaseLookAhead. It is null whenever no look-ahead source is open.
     */
    private MediaMetadataRetriever frameRetriever;
    /**
     * URL the retriever was opened on, kept so the extractor can reopen the same source after a
     * missing frame.
     */
    private String dataSourceUrl;
    /**
     * Once onError sets this, initPlayer builds the adapter-based player even on API levels that
     * support ExoVideoPlayer.
     */
    private boolean useLegacyPlayer = false;

    /**
     * Quality label views keyed by kbps. showQualityOptions clears and rebuilds it.
     */
    private SparseArray<TextView> qualityViews = new SparseArray<TextView>();
    private int lastStreamType = -1;
    /**
     * Look-ahead frames keyed by slice index. The map is synchronized because the extractor thread
     * writes to it while onEvent reads it on the main thread.
     */
    private Map<Integer, Drawable> frameCache = Collections.synchronizedMap(new HashMap<Integer, Drawable>());

    /**
     * initViews inflates the layout and builds the first player here, so every view field is set
     * before any other method runs.
     */
    public VideoPlayerView(Context context) {
        super(context);
        initViews(context);
    }

    public void setVideoPlayerListener(VideoPlayerViewListener playerListener) {
        listener = playerListener;
    }

    /**
     * Shows the poster through the image loader. An empty URL leaves the poster as it is, and a
     * failed load hides the poster view.
     */
    public void setPlayerBackground(String posterUrl) {
        if (!TextUtils.isEmpty(posterUrl)) {
            PausableImageLoader.getInstance().displayImage(posterUrl, posterView,
                    new SimpleImageLoadingListener() {
                        // Only failure is handled, and a successful load keeps the loader's
                        // default display behavior.
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            posterView.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }

    /**
     * The URL is sized to the poster view's measured width, which is 0 before the first layout
     * pass.
     */
    public void setPlayerBackground(ImageInfo posterImage) {
        if (posterImage != null && !TextUtils.isEmpty(posterImage.getUrl())) {
            String resizedUrl = posterImage.getWidthSuffixUrl(this.posterView.getMeasuredWidth());
            setPlayerBackground(resizedUrl);
        }
    }

    /**
     * Looping is off only for a cached source that is not a preview. Previews and every other
     * source loop.
     */
    public void setVideoSource(VideoPlayer.StreamSource streamSource) {
        videoSource = streamSource;
        if (streamSource.isPreview()) {
            player.setLooping(true);
        } else if (streamSource.isCachedSource()) {
            player.setLooping(false);
        } else {
            player.setLooping(true);
        }
        // The offset shifts the progress shown by the controller.
        player.getController().setProgressOffset(streamSource.getTimeOffset());
        // currentBitrate and the quality row are set here only when ads are present. Otherwise
        // playMovie sets them when it picks the progressive stream.
        if (streamSource.getAdvertisements() != null) {
            advertisements = new HashMap<Integer, PlaybackInfo>();
            for (PlaybackInfo ad : streamSource.getAdvertisements()) {
                advertisements.put(ad.getStartTime(), ad);
            }
            currentBitrate = streamSource.getDefaultBitrate();
            // The quality row is built only when the player reports exactly 1 from
            // getSupportedStreams.
            if (player.getSupportedStreams() == 1) {
                showQualityOptions(streamSource.getStreamList());
            }
        }
    }

    /**
     * Rebuilds the quality row. Each item stores its kbps as its tag, so the click handler can
     * find both the old and the new view in qualityViews.
     */
    private void showQualityOptions(List<DownloadQuality> qualities) {
        LinearLayout qualitylayout = (LinearLayout) qualityContainer
                .findViewById(R.id.video_player_quality_holder);
        qualitylayout.removeAllViews();
        qualityViews.clear();
        // Clearing happens before this check, so a source with a single quality removes the
        // buttons left by a previous source.
        if (qualities == null || qualities.size() < 2) {
            return;
        }
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.general_margin_normal);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        for (DownloadQuality quality : qualities) {
            TextView item = new TextView(getContext());
            item.setTextColor(getResources().getColorStateList(R.drawable.player_quality_item));
            item.setBackgroundResource(R.drawable.player_quality_item);
            int kbps = quality.getKbps();
            String label = quality.getQualityName();
            if (!TextUtils.isEmpty(label)) {
                item.setText(label);
            } else {
                item.setText(kbps + "kbps");
            }
            // Example: with currentBitrate 800 and qualities of 400 and 800 kbps, only the 800
            // item starts selected.
            if (kbps == currentBitrate) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            item.setMinHeight(0);
            item.setPadding(12, 12, 12, 12);
            item.setLayoutParams(params);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.general_text_size_large));
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the kbps that was stored as the tag before the view was added to the
                    // row.
                    int qBitrate = (Integer) v.getTag();
                    sendAnalyticsEvent("VideoPlayerBase", "change_quality",
                            String.valueOf(qBitrate) + " kbps" + ", id:" + videoSource.getMovieId()
                                    + ", trailer:" + videoSource.isTrailer());
                    // Assumes a view for the current bitrate exists. If none was added for
                    // that bitrate, get returns null here.
                    qualityViews.get(currentBitrate).setSelected(false);
                    qualityViews.get(qBitrate).setSelected(true);
                    // switchQuality returns without changes when qBitrate equals currentBitrate,
                    // but the selection toggle above has already run by then.
                    switchQuality(qBitrate);
                }
            });
            // A duplicate kbps value replaces the earlier view in the map, although both views
            // stay in the row.
            qualityViews.put(kbps, item);
            item.setTag(kbps);
            qualitylayout.addView(item);
        }

    }

    /**
     * set the full screen handler of the media controller
     */
    public void setFullScreenHandler(FilmnetMediaController.FullScreenHandler fullScreenHandler) {
        // Kept in a field so initPlayer can pass it to the controller again after each player
        // reset.
        this.fullScreenHandler = fullScreenHandler;
        if (mediaController != null) {
            mediaController.setFullScreenHandler(this.fullScreenHandler);
        }
    }

    /**
     * start playback, playing a pending pre-roll advertisement first
     */
    public void startPlayback() {
        playButton.setVisibility(View.INVISIBLE);
        previewView.setVisibility(View.INVISIBLE);
        posterView.setVisibility(View.INVISIBLE);
        // Starts polling for timed image ads.
        handler.post(progressRunnable);
        PlaybackInfo advertisement = null;
        // remove(0) autoboxes to the Integer key 0, the pre-roll, which takes it out of the map so
        // it cannot play twice.
        if (advertisements != null && advertisements.size() > 0) {
            advertisement = advertisements.remove(0);
        }
        // The pre-roll plays only before anything has started, or while an ad is already playing,
        // for example after onError re-queued it. Otherwise the movie starts and a pre-roll that
        // was removed is dropped.
        if (advertisement != null && (!started || adPlaying)) {
            currentAdvertisement = advertisement;
            playAdvertisement(advertisement);
        } else {
            playMovie();
        }
    }

    /**
     * Type 0 is a streamed video ad started at position 0. Type 1 is a still image ended by its
     * own countdown. Any other type only sets the ad flags and the controller mode.
     */
    private void playAdvertisement(final PlaybackInfo advertisement) {
        adPlaying = true;
        mediaController.setPlayType(FilmnetMediaController.PlayType.AD);
        if (advertisement.getType() == 0) {
            boolean hlsAvailable = advertisement.hasHlsUrl();
            int supportedStreams = player.getSupportedStreams();
            // Removing before posting keeps a single polling chain alive instead of stacking a
            // second one.
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
            // The mask 6 is tested on the value returned by getSupportedStreams to choose the HLS
            // url (stream type 4) over the plain video url (type 1). playMovie uses the same test.
            if ((supportedStreams & 6) != 0 && hlsAvailable) {
                playUri(advertisement.getHlsUrl(), 4, 0);
            } else {
                playUri(advertisement.getVideo().getUrl(), 1, 0);
            }
        } else if (advertisement.getType() == 1) {
            showAdImage(advertisement, true, true);
        }
    }

    /**
     * Fits the image inside the view. finalHeight is the image height at full view width; if that
     * fits, the width becomes the view width, otherwise the height is capped at the view height
     * and the width from getScaledWidth(h) is kept. Example: a 1000x500 view and a scaled height
     * of 600 at width 1000 give height 500 and width getScaledWidth(500).
     */
    private void showAdImage(final PlaybackInfo advertisement, final boolean endWhenDone, boolean centered) {
        int w = getWidth();
        int h = getHeight();
        ImageInfo image = advertisement.getImage();
        int finalHeight = image.getScaledHeight(w);
        int finalWidth = image.getScaledWidth(h);
        if (finalHeight <= h) {
            finalWidth = w;
        } else {
            finalHeight = h;
        }
        // A zero size, for example from getWidth before layout, falls back to the default-sized
        // URL.
        String url = (finalWidth == 0 || finalHeight == 0) ? image.getDefaultSizedUrl() : image
                .getSizedUrl(finalWidth, finalHeight);
        // Pre-roll images are centered. Images from progressRunnable are aligned to the bottom.
        if (centered) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            adImageView.setLayoutParams(param);
        } else {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adImageView.setLayoutParams(param);
        }
        PausableImageLoader.getInstance().displayImage(url, adImageView, new SimpleImageLoadingListener() {
            // Skip and the tick start only after the image has loaded, so a slow load delays the
            // countdown.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                adImageView.setVisibility(View.VISIBLE);
                adImageView.setTag(advertisement);
                showSkipButton();
                handler.post(new Runnable() {
                    // Runs on the main handler and reposts itself every second until adElapsed
                    // passes the skip time.
                    @Override
                    public void run() {
                        // A pre-roll skipped or ended meanwhile is not shown again.
                        if (endWhenDone && !isAdPlaying()) {
                            return;
                        }
                        adImageView.setVisibility(View.VISIBLE);
                        adSubtitleView.setEnabled(false);
                        mediaController.setEnabled(false);
                        // Counts in seconds, one per tick, as the countdown in onPrepared does.
                        // Both use the same adElapsed field and compare it against getSkipTime.
                        adElapsed += 1;
                        if (adElapsed <= advertisement.getSkipTime()) {
                            handler.postDelayed(this, 1000);
                            adSubtitleView.setEnabled(false);
                        } else {
                            mediaController.setEnabled(true);
                            adSubtitleView.setText(R.string.skip_adv);
                            adSubtitleView.setEnabled(true);
                            // Only a pre-roll image ends the ad. A bottom image stays visible
                            // after the count, with the subtitle switched to the skip text.
                            if (endWhenDone) {
                                endAdvertisement();
                            }
                        }
                    }
                });
            }
        });
    }

    private void resetLookAhead() {
        releaseLookAhead(true);
    }

    private void resetPlayer() {
        resetPlayback(true);
    }

    /**
     * Stops and releases the player, then builds a new one through initPlayer so the controller
     * and the video view are attached again. started is cleared last so the next playUri sets the
     * source. With false, both the look-ahead retriever and the cached frames are kept, which is
     * what switchQuality and the legacy switch rely on.
     */
    private void resetPlayback(boolean resetLookAhead) {
        retryCount = 0;
        if (resetLookAhead) {
            resetLookAhead();
        }
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        initPlayer();
        started = false;
    }

    /**
     * Uses ExoVideoPlayer on Jelly Bean and later unless the legacy flag is set. The controller is
     * looked up again in the inflated layout on each call.
     */
    public void initPlayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !useLegacyPlayer) {
            player = new ExoVideoPlayer(context);
        } else {
            player = new VideoPlayerAdapter(context);
        }
        mediaController = (FilmnetMediaController) findViewById(R.id.video_player_media_controller);
        mediaController.setEventListener(this);
        mediaController.setFullScreenHandler(fullScreenHandler);
        // Below Honeycomb the controller height is forced to 100dp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ViewGroup.LayoutParams params = mediaController.getLayoutParams();
            if (params != null) {
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                        context.getResources().getDisplayMetrics());
            }
        }
        player.attachController(mediaController);
        player.setListener(this);

        // The holder keeps only the current player's view, so the previous one is removed first.
        videoHolder.removeAllViews();
        videoHolder.addView(player.getView(), new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * The ad state is always cleared here. adFinished is never set back to false, so only the
     * first call stops the ad, resets the player and starts the movie, and later calls do nothing
     * further. The stop and reset before playMovie give the movie a fresh player with started
     * false, so playUri sets the new source.
     */
    private void endAdvertisement() {
        adPlaying = false;
        mediaController.setPlayType(FilmnetMediaController.PlayType.NORMAL);
        handler.removeCallbacks(adCountdownRunnable);
        hideSkipButton();
        if (!adFinished) {
            adFinished = true;
            adImageView.setVisibility(View.INVISIBLE);
            stopPlayback();
            resetPlayer();
            playMovie();
        }
    }

    private void hideSkipButton() {
        skipButton.setVisibility(View.INVISIBLE);
        hideMoreInfoButton();
    }

    private void hideMoreInfoButton() {
        moreInfoButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the button when the ad has a more-info URL, or relabels it to view a movie when the ad
     * has a movie id. Otherwise the button is left as it is.
     */
    private void updateMoreInfoButton(PlaybackInfo ad) {
        if (ad != null && ad.hasMoreInfoUrl()) {
            moreInfoButton.setTag(ad);
            moreInfoButton.setVisibility(View.VISIBLE);
        } else if (ad != null && ad.getMovieId() != 0) {
            moreInfoButton.setTag(ad);
            moreInfoButton.setVisibility(View.VISIBLE);
            moreInfoButton.setText(R.string.view_movie);
        }
    }

    private void showSkipButton() {
        skipButton.setVisibility(View.VISIBLE);
    }

    /**
     * The views are looked up after inflating. initPlayer needs videoHolder, so it runs last.
     */
    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.video_player, this);
        playButton = (ImageView) findViewById(R.id.video_player_play_iv);
        previewView = findViewById(R.id.video_player_preview_tv);
        posterView = (ImageView) findViewById(R.id.video_player_back_iv);
        progressView = findViewById(R.id.video_player_pb);
        videoHolder = (ViewGroup) findViewById(R.id.video_player_video_holder);
        adImageView = (ImageView) findViewById(R.id.video_player_adv_image);
        adSubtitleView = (TextView) findViewById(R.id.video_player_adv_subtitle);
        skipButton = (Button) findViewById(R.id.video_player_adv_skip_button);
        moreInfoButton = (Button) findViewById(R.id.video_player_adv_more_info_button);
        qualityContainer = findViewById(R.id.player_quality_view);
        thumbnailView = (ImageView) findViewById(R.id.video_player_look_ahead_iv);

        skipButton.setOnClickListener(this);
        moreInfoButton.setOnClickListener(this);
        adImageView.setOnClickListener(this);
        playButton.setOnClickListener(this);

        initPlayer();
    }

    /**
     * Picks a stream. The adaptive URL (type 4) is used when the mask test passes and the source
     * has a URL. A cached source without that goes to onError. Otherwise the progressive stream at
     * the default bitrate (type 1) is used, which also rebuilds the quality row. Nothing happens
     * when there is no player.
     */
    private void playMovie() {
        if (player != null) {
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
            hideSkipButton();
            adImageView.setVisibility(View.INVISIBLE);
            String videoUrl;
            int streamType;
            int supportedStreams = player.getSupportedStreams();
            if ((supportedStreams & 6) != 0 && videoSource.hasUrl()) {
                videoUrl = videoSource.getPlaybackUrl();
                streamType = 4;
            } else if (videoSource.isCachedSource()) {
                Exception e = new Exception("HLS not suported");
                onError(player, e);
                return;
            } else {
                currentBitrate = videoSource.getDefaultBitrate();
                showQualityOptions(videoSource.getStreamList());
                videoUrl = videoSource.getStreamUrl(currentBitrate);
                streamType = 1;
            }
            // Look-ahead frames come from the default-bitrate progressive URL with a lookahead
            // parameter appended, and only for non-cached sources.
            if (!videoSource.isCachedSource()) {
                String lookAheadUrl = videoSource.getStreamUrl(videoSource.getDefaultBitrate())
                        + "&lookahead=true";
                prepareLookAhead(lookAheadUrl);
            }
            // Starts at position, which seekTo or a quality switch may have set.
            playUri(videoUrl, streamType, position);
        }
    }

    /**
     * Shared by ads and the movie. It sets the stream type, sets the source only while not
     * started, then prepares with auto start and seeks to playTime in milliseconds. started
     * becomes true afterwards, so a second call before a reset reuses the current source.
     */
    private void playUri(String uri, int streamType, long playTime) {
        VideoPlayerView.this.setKeepScreenOn(true);
        playButton.setVisibility(View.INVISIBLE);
        previewView.setVisibility(View.INVISIBLE);
        posterView.setVisibility(View.INVISIBLE);
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        lastStreamType = streamType;
        if (mediaController != null) {
            // The quality button is shown only if the player is already playing at this point.
            if (player.isPlaying()) {
                mediaController.setQualityButtonVisibility(VISIBLE);
            } else {
                mediaController.setQualityButtonVisibility(INVISIBLE);
            }
        }
        Uri videoUri = Uri.parse(uri);
        player.setStreamType(streamType);
        if (!started) {
            player.setSource(videoUri);
            progressView.setVisibility(View.VISIBLE);
        }
        player.setAutoStart(true);
        player.prepare();
        player.seekTo(playTime);

        playButton.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.onPlayerStarted(VideoPlayerView.this);
        }
        started = true;
    }

    /**
     * True from playAdvertisement until endAdvertisement, stopPlayback or releasePlayer.
     */
    private boolean adPlaying = false;
    /**
     * Set once by endAdvertisement, and guards the start of the movie after an ad.
     */
    private boolean adFinished = false;
    /**
     * True after playUri until a stop, release or reset. It decides whether playUri sets the
     * source and whether a click starts playback or toggles pause.
     */
    private boolean started = false;
    /**
     * The pre-roll countdown built in onPrepared. endAdvertisement removes its pending posts.
     */
    private Runnable adCountdownRunnable;
    /**
     * Counts ExoPlayer errors in onError. Stop, release and resetPlayback reset it.
     */
    private int retryCount = 0;

    /**
     * switch to the other video quality
     */
    public void switchQuality(int bitrate) {
        // The position is read before the reset so the new stream starts there. After
        // resetPlayback started is false, so playUri sets the new URL as the source with type 1.
        if (bitrate == currentBitrate) {
            return;
        }
        String qualityStreamUrl = videoSource.getStreamUrl(bitrate);
        currentBitrate = bitrate;
        long playTime = 0;
        if (player != null) {
            playTime = player.getCurrentPosition();
        }
        this.position = playTime;
        resetPlayback(false);
        playUri(qualityStreamUrl, 1, playTime);
    }

    /**
     * Does nothing until playback has started, because it reuses the current player and source.
     */
    public void resumePlayback() {
        this.setKeepScreenOn(true);
        if (started) {
            player.start();
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
            playButton.setVisibility(View.INVISIBLE);
            previewView.setVisibility(View.INVISIBLE);
            posterView.setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.onPlayerResumed(VideoPlayerView.this);
            }
        }
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    /**
     * pause video player
     */
    public void pausePlayback() {
        // Unlike stopPlayback, this leaves started true, so a later click resumes instead of
        // restarting.
        this.setKeepScreenOn(false);
        if (player != null) {
            player.pause();
        }
        handler.removeCallbacks(progressRunnable);
        playButton.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onPlayerPaused(VideoPlayerView.this);
        }
    }

    /**
     * Handles clicks on the views registered in initViews, and on any view with the quality_item
     * id whose tag is a DownloadQuality.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quality_item) {
            // The player is released before switchQuality, which builds a new one through
            // resetPlayback.
            position = player.getCurrentPosition();
            stopPlayback();
            releasePlayer();
            DownloadQuality downloadQuality = (DownloadQuality) view.getTag();
            switchQuality(downloadQuality.getKbps());
        } else if (view.getId() == R.id.video_player_adv_skip_button) {
            // The analytics label is the player position in milliseconds, and the action name
            // depends on UserSession.isMtnUser.
            long playerPosition = player != null ? player.getCurrentPosition() : 0;
            if (UserSession.getInstance().isMtnUser())
                sendAnalyticsEvent("advertisment", "Irancell skipped",
                        String.valueOf(playerPosition));
            else
                sendAnalyticsEvent("advertisment", "MCI skipped",
                        String.valueOf(playerPosition));

            endAdvertisement();
        } else if (view.getId() == R.id.video_player_adv_more_info_button
                || view.getId() == R.id.video_player_adv_image) {
            // The tag is the PlaybackInfo set by showAdImage or updateMoreInfoButton. A more-info
            // URL takes priority over a movie id.
            PlaybackInfo advertisement = (PlaybackInfo) view.getTag();
            if (UserSession.getInstance().isMtnUser())
                sendAnalyticsEvent("advertisment", "Irancell User open site",
                        advertisement.getMoreInfoUrl());
            else
                sendAnalyticsEvent("advertisment", "Mci User open site",
                        advertisement.getMoreInfoUrl());
            if (advertisement.hasMoreInfoUrl()) {
                openUrl(advertisement.getMoreInfoUrl());
            } else if (advertisement.getMovieId() != 0) {
                MovieInfo item = new MovieInfo(advertisement.getMovieId());
                getContext().startActivity(MovieInfoActivity.createIntent(getContext(), item));
            }
        } else {
            // The play button and any other registered view start playback when nothing has
            // started, and otherwise toggle between pause and resume.
            if (!started) {
                startPlayback();
            } else {
                if (player.isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        }
    }

    private void openUrl(String advertisementUrl) {
        // Leaves the choice of app to the system through ACTION_VIEW.
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
        launchBrowser.setData(Uri.parse(advertisementUrl));
        context.startActivity(launchBrowser);
    }

    /**
     * stop video player
     */
    public void stopPlayback() {
        // Keeps the player object so playback can start again. It also releases the look-ahead
        // retriever, clears the cached frames and stops the progress polling.
        retryCount = 0;
        this.setKeepScreenOn(false);
        if (player != null) {
            player.stop();
        }
        resetLookAhead();
        started = false;
        adPlaying = false;
        handler.removeCallbacks(progressRunnable);
        if (listener != null) {
            listener.onPlayerStopped(VideoPlayerView.this);
        }
    }

    /**
     * release video player
     */
    public void releasePlayer() {
        // removeCallbacksAndMessages(null) drops every pending runnable on the handler, including
        // the ad countdown and the image-ad ticks.
        retryCount = 0;
        this.setKeepScreenOn(false);
        resetLookAhead();
        handler.removeCallbacksAndMessages(null);
        started = false;
        adPlaying = false;
        if (player != null) {
            player.release();
        }
        player = null;
        if (listener != null) {
            listener.onPlayerReleased(VideoPlayerView.this);
        }
    }

    /**
     * Each second it converts the position to whole seconds and tries the keys t, t-1 and t-2, so
     * a tick that runs up to two seconds late still finds an ad. Example: 61500 ms gives t=61 and
     * tries keys 61, 60 and 59. The found ad is removed whatever its type, but only a type 1 ad is
     * shown, bottom-aligned and without ending playback.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                long playerPosition = player.getCurrentPosition();
                if (advertisements != null && advertisements.size() > 0) {
                    PlaybackInfo advertisement = null;
                    long time = playerPosition / 1000;
                    for (int i = (int) time; i >= time - 2; i--) {
                        advertisement = advertisements.remove(i);
                        if (advertisement != null) {
                            break;
                        }
                    }
                    if (advertisement != null && advertisement.getType() == 1) {
                        showAdImage(advertisement, false, false);
                    }
                }
                // Polls once a second until the callbacks are removed or the player is null.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * For an ad, endAdvertisement starts the movie. For the movie, only an analytics event is
     * sent.
     */
    @Override
    public void onCompletion(VideoPlayer mp) {
        if (adPlaying) {
            if (UserSession.getInstance().isMtnUser()) {
                sendAnalyticsEvent("advertisment", "Irancell complete", "");
            } else {
                sendAnalyticsEvent("advertisment", "Mci complete", "");
            }
            endAdvertisement();
        } else {
            if (UserSession.getInstance().isMtnUser()) {
                sendAnalyticsEvent("VideoPlayerBase", "Irancell Movie complete", "id: "
                        + videoSource.getMovieId() + ", trailer: " + videoSource.isTrailer());
            } else {
                sendAnalyticsEvent("VideoPlayerBase", "Mci Movie complete", "id: "
                        + videoSource.getMovieId() + ", trailer: " + videoSource.isTrailer());
            }
        }
    }

    /**
     * Applies the bundled typeface and a pixel size from the given dimension resource to the text.
     * The span end comes from the normalized string's length.
     */
    public SpannableString createStyledText(String str, int textSize) {
        String persianStr = TextUtil.normalize(str);
        SpannableString res = new SpannableString(str);
        Typeface tf = FontLoader.getTypeface(context.getAssets(), "byekan.ttf");
        RTypefaceSpan typefaceSpan = new RTypefaceSpan(tf);
        res.setSpan(typefaceSpan, 0, persianStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(textSize));
        res.setSpan(sizeSpan, 0, persianStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return res;
    }

    /**
     * Ad errors end the ad and start the movie. Network errors show a toast only when the player
     * was prepared. Other ExoPlayer errors retry while the count is below 5 (four retries) unless
     * the cause is a decoder init failure or an invalid HTTP response code or content type. After
     * that a cached source shows a toast and any other source switches to the legacy player. Other
     * errors from the legacy player are only logged and reported.
     */
    @Override
    public void onError(VideoPlayer mp, Exception e) {
        setKeepScreenOn(false);
        Log.w(TAG, "can not play video", e);
        sendAnalyticsEvent("VideoPlayerBase", "error", e.getClass().getSimpleName()
                + ": " + e.getMessage());
        if (isAdPlaying()) {
            endAdvertisement();
        } else if (e instanceof HttpHostConnectException || e instanceof ConnectException
                || e instanceof UnknownHostException || e instanceof SocketException
                || e instanceof HttpDataSource.HttpDataSourceException) {
            if (isPlayerReady()) {
                Toast.makeText(
                        context,
                        createStyledText(context.getString(R.string.connection_error_message),
                                R.dimen.general_text_size_normal), Toast.LENGTH_LONG).show();
            }
        } else if (player instanceof ExoVideoPlayer) {
            ++retryCount;
            if (!(e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException)
                    && !(e.getCause() instanceof HttpDataSource.InvalidResponseCodeException)
                    && !(e.getCause() instanceof HttpDataSource.InvalidContentTypeException) && retryCount < 5) {
                sendAnalyticsEvent("VideoPlayerBase", "retry", e.getMessage());
                ((ExoVideoPlayer) player).retry();
            } else if (!useLegacyPlayer) {
                if (videoSource.isCachedSource()) {
                    Log.i(TAG, e.getMessage());
                    Toast.makeText(getContext(), R.string.video_not_supported_error, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Log.i(TAG, "change video player to old version");
                    useLegacyPlayer = true;
                    if (currentAdvertisement != null && adPlaying) {
                        // Puts the interrupted ad back under key 0 so startPlayback, reached through
                        // seekTo, plays it again on the legacy player.
                        advertisements.put(0, currentAdvertisement);
                        hideSkipButton();
                    }
                    long playerPosition = player.getCurrentPosition();
                    Log.i(TAG, "video position when palyer switched: " + playerPosition);
                    String msg = e.getMessage();
                    // On the fifth error the label reports the exceeded retry count instead of the
                    // exception message.
                    if (retryCount >= 5) {
                        msg = "exceed retry count";
                    }
                    sendAnalyticsEvent("VideoPlayerBase", "switch", String.valueOf(
                            playerPosition) + ", Cause: " + msg);
                    resetPlayback(false);
                    // seekTo goes through startPlayback, so playback restarts from the position
                    // captured before the reset.
                    seekTo(playerPosition);
                }
            }
        }
    }

    /**
     * start playback from the given time
     */
    public void seekTo(long playbackTime) {
        // If started is still true and no pre-roll is pending, playMovie reaches playUri, which
        // skips setSource and seeks in the current stream.
        position = playbackTime;
        startPlayback();
    }

    /**
     * The countdown runs only for a streamed pre-roll (start time 0, type 0) while an ad is
     * playing. Example with skip time 5 and adElapsed 0: one second after prepare the disabled
     * skip button shows 5, then 4, 3, 2, 1 and 0. On the 0 tick adElapsed reaches 6, which enables
     * skip and the controller, clears currentAdvertisement and resets adElapsed.
     */
    @Override
    public void onPrepared(VideoPlayer mp) {
        this.setKeepScreenOn(true);
        progressView.setVisibility(View.INVISIBLE);
        if (currentAdvertisement != null && currentAdvertisement.getStartTime() == 0
                && currentAdvertisement.getType() == 0 && adPlaying) {
            updateMoreInfoButton(currentAdvertisement);
            adCountdownRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isAdPlaying()) {
                        showSkipButton();
                        skipButton.setText(getResources().getString(R.string.player_ad_remaining_time,
                                currentAdvertisement.getSkipTime() - adElapsed));
                        skipButton.setEnabled(false);
                        mediaController.setEnabled(false);
                        adElapsed += 1;
                        if (adElapsed <= currentAdvertisement.getSkipTime()) {
                            handler.postDelayed(adCountdownRunnable, 1000);
                        } else {
                            mediaController.setEnabled(true);
                            skipButton.setEnabled(true);
                            skipButton.setText(R.string.skip_adv);
                            currentAdvertisement = null;
                            handler.removeCallbacks(adCountdownRunnable);
                            adElapsed = 0;
                        }
                    }
                }
            };
            handler.postDelayed(adCountdownRunnable, 1000);
        }
        // resume from the saved position when playback starts near the beginning
        long playPosition = mp.getCurrentPosition();
        // Example: with position 90000 and a reported 1500 ms (1 s in whole seconds), it seeks to
        // 90000. At 2000 ms or more it stays where it is.
        if (position != 0 && playPosition / 1000 < 2) {
            mp.seekTo(position);
        }
        if (listener != null) {
            listener.onPlayerStarted(VideoPlayerView.this);
        }
    }

    /**
     * Shows the progress spinner again when the player stops.
     */
    @Override
    public void onStopped(VideoPlayer mp) {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(int percent, long current, long duration) {
        // ignore
    }

    /**
     * Event 3 carries a Long position that maps to a slice as position*seekDivisions/duration, for
     * example 30000 of 120000 ms with 10 divisions gives key 2. Only frames already cached are
     * shown, and none are loaded here. Event 4 hides the thumbnail. Outside ads, other events
     * update the quality button, and event 5 while playing hides the controller and shows the
     * quality row.
     */
    @Override
    public void onEvent(FilmnetMediaController controller, int event, Object object) {
        if (event == 3) {
            if (player != null && player.getDuration() != 0) {
                int frameKey = (int) (((Long) object) * seekDivisions / player.getDuration());
                Drawable draw = frameCache.get(frameKey);
                if (draw != null) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    showThumbnail(draw, frameKey);
                }
            }
        } else if (event == 4) {
            thumbnailView.setVisibility(View.INVISIBLE);
        } else if (!adPlaying && player != null) {
            if (player.isPlaying()) {
                controller.setQualityButtonVisibility(VISIBLE);
            } else {
                controller.setQualityButtonVisibility(INVISIBLE);
            }
            if (event == 5 && player.isPlaying()) {
                controller.hide();
                qualityContainer.setVisibility(VISIBLE);
            } else {
                qualityContainer.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * returns 2 if the frame is already cached, 1 if it was loaded, 0 if it can not be loaded yet
     * and -1 if the retriever returned no frame
     */
    private int loadFrameThumbnail(int key, long duration) {
        // A cached frame returns at once without touching the retriever.
        if (frameCache.get(key) != null) {
            return 2;
        }

        if (frameRetriever == null) {
            return 0;
        }

        if (duration != 0) {
            // The time is in microseconds as getFrameAtTime expects. Example: key 3, duration
            // 120000 ms and 10 divisions give 36000000, and the retries try 36050000 and then
            // 36100000.
            long frameTime = key * duration * 1000 / seekDivisions;
            Bitmap bitmap = null;
            for (int i = 0; i < 3; i++) {
                bitmap = frameRetriever.getFrameAtTime(frameTime + 50 * 1000 * i,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (bitmap != null) {
                    break;
                }
            }
            if (bitmap != null) {
                BitmapDrawable draw = new BitmapDrawable(context.getResources(), bitmap);
                frameCache.put(key, draw);
            } else {
                return -1;
            }
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * Returns a new list of the ads not yet used, or null when no ads were set.
     */
    public ArrayList<PlaybackInfo> getAdvertisments() {
        return advertisements == null ? null : new ArrayList<PlaybackInfo>(advertisements.values());
    }

    /**
     * Reads the duration in milliseconds and uses one slice per 3 seconds, capped at 200 and set
     * to 10 when the result is 0; 300000 ms gives 100. It loads keys in the order i + 10j, so the
     * whole timeline is covered coarsely first: with 30 divisions the order is 0, 10, 20, 1, 11,
     * 21, and so on. With 25 divisions, j stops below 2, so keys 0 to 19 are loaded.
     */
    private class extractor implements Runnable {

        @Override
        public void run() {
            long duration;
            try {
                String time = frameRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(time);
                seekDivisions = (int) Math.min(200, duration / 3000);
                if (seekDivisions == 0) {
                    seekDivisions = 10;
                }
            } catch (Exception ex) {
                Log.w(TAG, "Can not extract metadata", ex);
                return;
            }
            for (int i = 0; i < 10; ++i) {
                for (int j = 0; j < seekDivisions / 10; ++j) {
                    int key = i + j * 10;
                    try {
                        // Stops and releases the look-ahead once the player has been released.
                        if (player == null) {
                            resetLookAhead();
                            return;
                        }
                        // A missing frame reopens the same URL and exits. The new retriever starts
                        // its own extractor.
                        if (loadFrameThumbnail(key, duration) < 0) {
                            String url = dataSourceUrl;
                            releaseLookAhead(false);
                            prepareLookAhead(url);
                            return;
                        }
                    } catch (IllegalStateException ex) {
                        Log.w(TAG, "Media metadata retriever is not valid, pos: " + key);
                    } catch (Exception ex) {
                        Log.w(TAG, "Can not retrieve frame, pos: " + key);
                    }
                }
            }
        }

    }

    /**
     * The erased generic cast lets any Throwable be rethrown from run, which declares no checked
     * exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * The field is cleared at once while release runs on a new thread with a local copy, so the
     * calling thread does not wait for it. With false the cached frames are kept.
     */
    private void releaseLookAhead(final boolean clearCache) {
        if (clearCache) {
            frameCache.clear();
        }
        dataSourceUrl = null;
        final MediaMetadataRetriever retriever = frameRetriever;
        if (frameRetriever != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        retriever.release();
                    } catch (Throwable t) {
                        VideoPlayerView.<RuntimeException>sneakyThrow(t);
                    }
                }
            }).start();
            frameRetriever = null;
        }
    }

    /**
     * Does nothing when no retriever is open.
     */
    private void extractThumbnails() {
        if (frameRetriever != null) {
            new Thread(new extractor()).start();
        }
    }

    /**
     * Releases any previous retriever, then on a new thread tries up to three times, one second
     * apart, to open the URL. A successful open starts the extractor. Each failure is reported to
     * analytics and releases the half-opened retriever.
     */
    private void prepareLookAhead(final String dataSource) {
        releaseLookAhead(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                final int retries = 3;
                for (int i = 0; i < retries; ++i) {
                    try {
                        frameRetriever = new MediaMetadataRetriever();
                        dataSourceUrl = dataSource;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            frameRetriever.setDataSource(dataSourceUrl, new HashMap<String, String>());
                        } else {
                            frameRetriever.setDataSource(dataSourceUrl);
                        }
                        extractThumbnails();
                        return;
                    } catch (Exception ex) {
                        String error = "can not init lookahead";
                        String msg = "id: " + videoSource.getMovieId() + ", trailer: "
                                + videoSource.isTrailer() + ", cause: " + ex.getMessage();
                        sendAnalyticsEvent("VideoPlayerBase", error, msg);
                        releaseLookAhead(false);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Scales the width to the layout's fixed height and keeps the aspect ratio, so a 320x180 frame
     * at height 90 gives width 160. The cast needs a BitmapDrawable, which loadFrameThumbnail
     * always stores. ScaleDrawable.getDrawable returns the wrapped drawable, so the size on screen
     * comes from the layout params.
     */
    protected void showThumbnail(Drawable draw, int key) {
        if (draw == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnailView.getLayoutParams();
        Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
        if (bitmap != null) {
            int targetHeight = params.height;
            int originalHeight = bitmap.getHeight();
            int originalWidth = bitmap.getWidth();
            int targetWidth = originalWidth * targetHeight / originalHeight;
            int bottomMargin = params.bottomMargin;
            ScaleDrawable scaledDraw = new ScaleDrawable(draw, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    targetWidth, targetHeight);
            thumbnailView.setImageDrawable(scaledDraw.getDrawable());
            params.width = targetWidth;
            int seekbarWidth = 0;
            if (mediaController != null) {
                seekbarWidth = mediaController.getSeekbarWidth();
            }
            // Centers the thumbnail over the slice's point, taking the seekbar to be centered in
            // the view. Example: view 1000, seekbar 800, key 5 of 10 and width 160 give 5*800/10 -
            // 80 = 320, plus 100 gives 420.
            if (seekbarWidth != 0) {
                int maxWidth = getWidth();
                int leftMargin = key * seekbarWidth / seekDivisions - targetWidth / 2;
                params.setMargins((maxWidth - seekbarWidth) / 2 + leftMargin, 0, 0, bottomMargin);
            } else {
                int maxWidth = getWidth();
                params.setMargins((maxWidth - targetWidth) * key / seekDivisions, 0, 0, bottomMargin);
            }
        }
    }

    /**
     * True only when a player exists and reports that it is prepared.
     */
    public boolean isPlayerReady() {
        return player != null && player.isPrepared();
    }

    /**
     * Called from the main thread and from look-ahead threads. Any exception is logged and the
     * tracker is dropped, so the next call fetches it again.
     */
    public void sendAnalyticsEvent(String category, String action, String label) {
        try {
            if (analyticsTracker == null)
                analyticsTracker = ((FilmNetApplication) context.getApplicationContext())
                        .getTracker(FilmNetApplication.TrackerId.APP_TRACKER);

            // Build and send an Event.
            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                    .setLabel(label).build());
        } catch (Exception e) {
            Log.w(TAG, "Can not send google analytics event", e);
            analyticsTracker = null;
        }

    }

}
