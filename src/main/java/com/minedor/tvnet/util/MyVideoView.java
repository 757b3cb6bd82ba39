package com.minedor.tvnet.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView of the home teaser player.
 */
public class MyVideoView extends VideoView {

    /**
     * Layout inflation calls this two-argument constructor, so the view can be declared in XML.
     */
    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops playback and releases the media player; a new setVideoURI is needed to play again.
     */
    public void stopVideo() {
        stopPlayback();
    }
}
