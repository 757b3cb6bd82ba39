/*
 * One advertisement entry from MovieInfo's adv list, read by Gson from the keys type, Url,
 * MovieId, Image, StartTime, SkipTime, HlsUrl and Video. It has no setters, so values stay as
 * parsed. The two has checks use TextUtils.isEmpty, so a missing key and an empty string are
 * treated the same way.
 */
package com.minedor.tvnet.activity.movieinfo.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.activity.movieinfo.ImageInfo;

import java.io.Serializable;

public class PlaybackInfo implements Serializable {
	@SerializedName("type")
	@Expose
	private int type;

	@SerializedName("Url")
	@Expose
	private String moreInfoUrl;

	@SerializedName("MovieId")
	@Expose
	private int movieId;

	@SerializedName("Image")
	@Expose
	private ImageInfo image;

	@SerializedName("StartTime")
	@Expose
	private int startTime;

	@SerializedName("SkipTime")
	@Expose
	private int skipTime;

	@SerializedName("HlsUrl")
	@Expose
	private String hlsUrl;

	/**
	 * A single quality entry, unlike the lists of qualities in MovieInfo.
	 */
	@SerializedName("Video")
	@Expose
	private DownloadQuality video;

	public int getType() {
		return type;
	}

	public DownloadQuality getVideo() {
		return video;
	}

	public ImageInfo getImage() {
		return image;
	}

	/**
	 * Both times are plain ints taken from the JSON; when a key is missing the value is 0.
	 */
	public int getStartTime() {
		return startTime;
	}

	public int getSkipTime() {
		return skipTime;
	}

	public String getHlsUrl() {
		return hlsUrl;
	}

	/**
	 * False for null or "", so callers can test it before using getHlsUrl.
	 */
	public boolean hasHlsUrl(){
		return !TextUtils.isEmpty(hlsUrl);
	}

	public String getMoreInfoUrl() {
		return moreInfoUrl;
	}

	public int getMovieId(){
		return movieId;
	}

	/**
	 * False for both a missing Url key and an empty string.
	 */
	public boolean hasMoreInfoUrl(){
		return !TextUtils.isEmpty(moreInfoUrl);
	}
}
