package com.minedor.tvnet.components.videoplayer.videoview;

import android.content.Context;
import android.widget.VideoView;

import com.minedor.tvnet.components.videoplayer.FilmnetMediaController;

/**
 * VideoView played by VideoPlayerAdapter, driven by a FilmnetMediaController.
 */
public class PlayerVideoView extends VideoView {

	public PlayerVideoView(Context context) {
		super(context);
	}

	/**
	 * VideoView implements MediaPlayerControl, so the controller drives this view directly. The
	 * controller must not be null.
	 */
	public void setMediaController(FilmnetMediaController controller) {
		controller.setMediaPlayer(this);
	}

	/**
	 * Pauses playback: VideoPlayerAdapter.pause(), which VideoPlayerView.pausePlayback() calls,
	 * lands here.
	 */
	public void pausePlayback() {
		// The view stays prepared, so playback can resume from here.
		pause();
	}

	/**
	 * Stops playback and releases the media player.
	 */
	public void releasePlayer() {
		stopPlayback();
	}
}
