/*
 * Hosts a video view together with a poster image, a play button, a loading indicator and a
 * preview overlay, with an optional controller whose extra button opens a QualityDialog. setData
 * must run before playback or the dialog, because both read the quality list. Playback builds a
 * stream URL from a quality's base URL, the movie id, the session token, the bitrate and the
 * trailer flag. The play button and the quality items both arrive in onClick, which either starts
 * playback, toggles pause and resume, or restarts at a new bitrate from the saved position. The
 * started flag and currentKbps tie these paths together, and each transition is reported to the
 * PlaybackListener.
 */
package com.minedor.tvnet.components.videoplayer.home;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.movieinfo.ImageInfo;
import com.minedor.tvnet.activity.movieinfo.model.DownloadQuality;
import com.minedor.tvnet.activity.movieinfo.quality.QualityDialog;
import com.minedor.tvnet.util.MyVideoView;

import java.util.List;

public class VideoPlayerView extends RelativeLayout implements
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		View.OnClickListener, MoreButtonController.MoreClickListener {
	private static final String TAG = VideoPlayerView.class.getName();
	private View loadingView;
	private MyVideoView videoView;
	private ImageView posterView;
	private ImageView playButton;
	private MoreButtonController mediaController;

	private Context context;
	/**
	 * Null until setData runs; startPlayback reads element 0, so an empty list throws.
	 */
	private List<DownloadQuality> qualities;
	// movie id and trailer flag used to build the stream url
	private int movieId;
	private boolean trailer;

	// current bitrate and the position to seek to after a quality switch
	private int currentKbps;
	/**
	 * Captured in onClick just before a quality switch, then used by switchQuality.
	 */
	private int seekPosition;

	private View previewView;
	private PlaybackListener listener = null;
	/**
	 * Set by startPlayback and switchQuality and cleared by resetPlayback and beginQualitySwitch;
	 * it decides whether a click starts playback or toggles it.
	 */
	private boolean started = false;

	public boolean isStarted() {
		return started;
	}

	/**
	 * withQualityButton decides whether the controller with the quality button is created; when
	 * false the video view gets no media controller.
	 */
	public VideoPlayerView(Context context, boolean withQualityButton) {
		super(context);
		init(context, withQualityButton);
	}

	private void init(Context context, boolean withQualityButton) {
		this.context = context;
		inflate(context, R.layout.home_video_player, this);
		setBackgroundColor(Color.BLACK);

		playButton = (ImageView) findViewById(R.id.video_player_play_iv);

		loadingView = findViewById(R.id.video_layout_pb);
		videoView = (MyVideoView) findViewById(R.id.video_player_video_view);
		posterView = (ImageView)findViewById(R.id.video_player_back_iv);
		previewView = findViewById(R.id.video_player_preview_tv);

		// When the flag is false, mediaController stays null and the attach step below is skipped.
		if (withQualityButton) {
			mediaController = new MoreButtonController(context);
			mediaController.setListener(this);
		}
		playButton.setOnClickListener(this);

		if (videoView != null && mediaController != null) {
			videoView.setMediaController(mediaController);
			// The anchor is what makes the controller add its extra button.
			mediaController.setAnchorView(videoView);
		}
		if (videoView != null) {
			// onPrepared hides the loading view and registers the seek listener.
			videoView.setOnPreparedListener(this);
		}
	}

	public void setData(List<DownloadQuality> qualities, int movieId,
			boolean trailer) {
		this.movieId = movieId;
		this.qualities = qualities;
		this.trailer = trailer;
	}

	/**
	 * An empty url leaves the poster as it is, and a failed load hides the poster.
	 */
	public void setPlayerBackground(String url) {
		if (!TextUtils.isEmpty(url)) {
			PausableImageLoader.getInstance().displayImage(url,
					posterView, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							posterView.setVisibility(View.INVISIBLE);
						}
					});
		}
	}
	
	public void setPlayerBackground(ImageInfo posterImage) {
		if (posterImage != null && !TextUtils.isEmpty(posterImage.getUrl())) {
			// The measured width is 0 until this view has been laid out.
			setPlayerBackground(posterImage.getWidthSuffixUrl(posterView
					.getMeasuredWidth()));
		}
	}

	public void startPlayback() {
		// For example, movieId 42, a first quality of 800 kbps and no trailer give
		// "<base>streamHandler.ashx?movieId=42&key=<token>&kbps=800&trailer=false&Client_Type=1".
		String mediaUri = qualities.get(0).getUrl() + "streamHandler.ashx?movieId="
				+ movieId + "&key=" + UserSession.getInstance().getToken()
				+ "&kbps=" + qualities.get(0).getKbps() + "&trailer=" + trailer
				+ "&Client_Type=1";
		currentKbps = qualities.get(0).getKbps();
		Uri uri = Uri.parse(mediaUri);

		// Only the first start loads the source and shows the loading view; later calls restart
		// whatever source is already set.
		if (!started) {
			videoView.setVideoURI(uri);
			loadingView.setVisibility(View.VISIBLE);
		}
		started = true;
		videoView.start();
		playButton.setVisibility(View.INVISIBLE);
		posterView.setVisibility(View.INVISIBLE);
		previewView.setVisibility(View.INVISIBLE);
		if (listener != null) {
			listener.onPlay(this);
		}
	}

	public void switchQuality(DownloadQuality quality) {
		// Choosing the bitrate that is already current does nothing at all.
		if (quality.getKbps() != currentKbps) {
			String mediaUri = quality.getUrl() + "streamHandler.ashx?movieId="
					+ movieId + "&key=" + UserSession.getInstance().getToken()
					+ "&kbps=" + quality.getKbps() + "&trailer=" + trailer
					+ "&Client_Type=1";
			currentKbps = quality.getKbps();
			Uri uri = Uri.parse(mediaUri);

			// onClick clears started through beginQualitySwitch first, so this branch loads the
			// new URL.
			if (!started) {
				videoView.setVideoURI(uri);
			}
			started = true;
			videoView.start();
			// The seek is issued right after start, and onSeekComplete hides the loading view once
			// the saved position is reached.
			videoView.seekTo(seekPosition);
			playButton.setVisibility(View.INVISIBLE);
			posterView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			previewView.setVisibility(View.INVISIBLE);
			if (listener != null) {
				listener.onPlay(this);
			}
		}
	}

	public void resume() {
		// Does nothing before the first start.
		if (started) {
			videoView.start();
			playButton.setVisibility(View.INVISIBLE);
			posterView.setVisibility(View.INVISIBLE);
			previewView.setVisibility(View.INVISIBLE);
			if (listener != null) {
				listener.onResume(this);
			}
		}
	}

	public void setVideoPlayerListener(final PlaybackListener listener) {
		this.listener = listener;
	}

	public long getPosition() {
		return videoView.getCurrentPosition();
	}

	public void pause() {
		videoView.pause();
		// The poster stays hidden while paused; only the play button and the preview overlay come
		// back.
		playButton.setVisibility(View.VISIBLE);
		previewView.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onPause(this);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	public interface PlaybackListener {
		public void onPlay(VideoPlayerView player);

		public void onPause(VideoPlayerView player);

		public void onResume(VideoPlayerView player);

		public void onQualityChange(VideoPlayerView player);

		public void onReset(VideoPlayerView player);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loadingView.setVisibility(View.GONE);
		// Registered on every prepare, so each new source gets the seek callback.
		mp.setOnSeekCompleteListener(this);
	}

	@Override
	public void onMoreClick(View anchor) {
		// The dialog receives the current bitrate and this view as its click handler.
		QualityDialog dialog = new QualityDialog(context, qualities,
				currentKbps, this);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		 
		// Views with this id must carry a DownloadQuality tag, because the tag is cast below
		// without a check.
		if (v.getId() == R.id.quality_item) {
			// Picking the bitrate already playing leaves it playing.
			if (((DownloadQuality) v.getTag()).getKbps() == currentKbps) {
				return;
			}
			// The position is read before resetPlayback stops the video.
			seekPosition = videoView.getCurrentPosition();
			resetPlayback();
			// The listener receives onReset and then onQualityChange, and both calls leave started
			// false.
			beginQualitySwitch();
			switchQuality((DownloadQuality) v.getTag());
 
		} else {
			// The play button path: it starts playback once, then alternates between pause and
			// resume.
			if (!started) {
				startPlayback();
			} else {
				if (videoView.isPlaying()) {
					pause();
				} else {
					resume();
				}
			}
		}
	}

	public void resetPlayback() {
		videoView.stopVideo();
		started = false;
		if (listener != null) {
			listener.onReset(this);
		}
	}

	public void beginQualitySwitch() {
		started = false;
		if (listener != null) {
			listener.onQualityChange(this);
		}
	}

	// on seek complete, hide the loading indicator
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			loadingView.setVisibility(View.GONE);
		}
}
