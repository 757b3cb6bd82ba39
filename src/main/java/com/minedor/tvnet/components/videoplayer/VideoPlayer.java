/*
 * Defines the abstract contract that concrete video players implement (preparing, playback
 * control, seeking, controller attachment and view access) together with the StreamSource value
 * they play. A StreamSource either holds a movie's streams keyed by bitrate and builds stream URLs
 * carrying the session token from UserSession, or wraps a direct URL for cached or preview
 * playback with a time offset. Players report back through a PlayerListener set with setListener.
 */
package com.minedor.tvnet.components.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.minedor.tvnet.activity.movieinfo.model.DownloadQuality;
import com.minedor.tvnet.activity.movieinfo.model.PlaybackInfo;
import com.minedor.tvnet.activity.account.UserSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class VideoPlayer {

    public static class StreamSource {
        private long movieId;
        /**
         * Keyed by kbps in insertion order, so the first stream added supplies the default
         * bitrate.
         */
        private LinkedHashMap<Integer, DownloadQuality> streams = new LinkedHashMap<>();
        private String url;
        private boolean trailer;
        private List<PlaybackInfo> advertisements;
        private boolean cachedSource = false;
        private boolean preview = false;
        private int timeOffset = 0;

        /**
         * The streams list must be non-null because setStreams iterates it; the advertisements
         * list is stored as passed.
         */
        public StreamSource(long movieId, List<DownloadQuality> streams, String url, boolean trailer, List<PlaybackInfo> advertisements) {
            this.movieId = movieId;
            this.trailer = trailer;
            this.advertisements = advertisements;
            setStreams(streams);
            this.url = url;
        }

        /**
         * Leaves the stream map empty, movieId 0 and trailer false, so the bitrate methods cannot
         * be used with this form.
         */
        public StreamSource(String url, boolean cache, boolean preview, int timeOffset) {
            this.url = url;
            this.cachedSource = cache;
            this.preview = preview;
            this.timeOffset = timeOffset;
        }

        /**
         * Example: "a&key=old&kbps=500" with key "new" gives "a&key=new&kbps=500". The URL must
         * contain "&key=" followed later by "&kbps=", or indexing a split result throws
         * ArrayIndexOutOfBoundsException.
         */
        public static String replaceKey(String url, String key) {
            String[] split1 = url.split("&key=");
            String[] split2 = split1[1].split("&kbps=");
            return split1[0] + "&key=" + key + "&kbps=" + split2[1];
        }

        public boolean isPreview() {
            return preview;
        }

        public boolean isCachedSource() {
            return cachedSource;
        }

        public List<DownloadQuality> getStreamList() {
            // Returns a new list on each call, in insertion order.
            return new ArrayList<>(streams.values());
        }

        /**
         * A duplicate kbps replaces the earlier entry's value but keeps the position where that
         * kbps was first inserted.
         */
        public void setStreams(List<DownloadQuality> newStreams) {
            streams.clear();
            for (DownloadQuality streamInfo : newStreams) {
                streams.put(streamInfo.getKbps(), streamInfo);
            }
        }

        public boolean isTrailer() {
            return trailer;
        }

        public List<PlaybackInfo> getAdvertisements() {
            return advertisements;
        }

        public long getMovieId() {
            return movieId;
        }

        public String getPlaybackUrl() {
            // Cached sources return the URL unchanged; otherwise, for example, url "u" and movieId
            // 42 give "u?id=42&key=" followed by the token and "&Client_Type=1".
            return cachedSource ? url : url + "?id=" + movieId + "&key=" + UserSession.getInstance().getToken() + "&Client_Type=1";
        }

        public boolean hasUrl() {
            return !TextUtils.isEmpty(url);
        }

        public int getDefaultBitrate() {
            // Throws NoSuchElementException when no streams were set.
            return streams.keySet().iterator().next();
        }

        public int getTimeOffset() {
            return timeOffset;
        }

        /**
         * The bitrate must be a key added by setStreams, since a missing key yields null here; the
         * stream's own URL is expected to end where "streamHandler.ashx" can be appended.
         */
        public String getStreamUrl(int bitrate) {
            DownloadQuality source = streams.get(bitrate);

            return source.getUrl() + "streamHandler.ashx?movieId=" + movieId + "&key=" + UserSession.getInstance().getToken() +
                    "&" + "kbps=" + source.getKbps() + "&" + "trailer=" + trailer + "&Client_Type=1";
        }
    }

    public interface PlayerListener {
        void onPrepared(VideoPlayer player);

        void onError(VideoPlayer player, Exception exception);

        void onCompletion(VideoPlayer player);

        void onStopped(VideoPlayer player);

        void onProgress(int bufferPercent, long currentPosition, long totalTime);
    }

    protected PlayerListener listener;
    /**
     * Both default to true until changed with the setters.
     */
    protected boolean autoStart = true, looping = true;
    protected int streamType;

    public VideoPlayer(Context context) {
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public abstract void prepare();

    public abstract void seekTo(long time);

    public abstract void setSource(Uri uri);

    public abstract void attachController(FilmnetMediaController controller);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract boolean isPrepared();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract View getView();

    public abstract int getSupportedStreams();

    public abstract FilmnetMediaController getController();

    public abstract void reset();

    public abstract boolean isPlaying();

}
