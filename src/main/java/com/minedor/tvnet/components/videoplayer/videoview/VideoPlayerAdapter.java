/*
 * Adapts a PlayerVideoView to the VideoPlayer abstraction. attachController must be called first,
 * because it creates the view and its controller. Until then, playback calls do nothing and the
 * getters return 0, false or null. The prepared flag is set by the prepare callback and cleared by
 * stop, and prepare and completion events are forwarded to the inherited listener.
 */
package com.minedor.tvnet.components.videoplayer.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.minedor.tvnet.components.videoplayer.FilmnetMediaController;
import com.minedor.tvnet.components.videoplayer.VideoPlayer;

public class VideoPlayerAdapter extends VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private PlayerVideoView player;
	private FilmnetMediaController controller;
	private Context context;
	/**
	 * True from onPrepared until stop(); release() leaves it unchanged.
	 */
	private boolean prepared = false;
	
	public VideoPlayerAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setSource(final Uri source) {
		// The source is ignored while no player exists.
		if(player != null) {
			player.setVideoURI(source);
		}
	}

	/**
	 * The VideoView prepares itself once the source is set, so prepare() only starts it.
	 */
	@Override
	public void prepare() {
		if(player != null) {
			player.start();
		}
	}

	@Override
	public void start() {
		if(player != null) {
			player.start();
		}
	}

	@Override
	public void pause() {
		if(player != null) {
			player.pausePlayback();
		}
	}

	@Override
	public void stop() {
		// Cleared before the player is released, so isPrepared reports false right away.
		prepared = false;
		if(player != null) {
			player.releasePlayer();
		}
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void release() {
		if(player != null) {
			player.releasePlayer();
		}
	}

	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public void seekTo(long millis) {
		if(player != null) {
			// The long is cast to int, so positions above Integer.MAX_VALUE milliseconds wrap
			// around.
			player.seekTo((int) millis);
		}
	}

	@Override
	public long getCurrentPosition() {
		return (player == null)? 0 : player.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		return (player == null)? 0 : player.getDuration();
	}

	@Override
	public View getView() {
		// Null until attachController has run.
		return player;
	}

	@Override
	public void attachController(FilmnetMediaController controller) {
		// Each call builds a new player view and replaces the previous reference.
		createPlayer(controller);
	}

	@Override
	public int getSupportedStreams() {
		// 1: progressive streams only, so VideoPlayerView offers the quality list.
		return 1;
	}

	@Override
	public boolean isPlaying() {
		return (player != null)? player.isPlaying() : false;
	}

	private void createPlayer(FilmnetMediaController controller) {
		player = new PlayerVideoView(context);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		if(controller != null) {
			this.controller = controller;
		} else {
			// With a null controller argument, a default FilmnetMediaController is created.
			this.controller = new FilmnetMediaController(context);
		}
		player.setMediaController(this.controller);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// listener is inherited from VideoPlayer and may be null.
		if(listener != null) {
			listener.onPrepared(this);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(listener != null) {
			listener.onCompletion(this);
		}
	}

	@Override
	public FilmnetMediaController getController() {
		return controller;
	}

}
