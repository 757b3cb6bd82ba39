/*
 * Pairs a download quality with a download id; both are set once in the constructor and expose no
 * getters.
 */
package com.minedor.tvnet.activity.movieinfo;

import com.minedor.tvnet.activity.movieinfo.model.DownloadQuality;

public class MovieRef {
    private DownloadQuality quality;
    private long downloadId ;

    public MovieRef(DownloadQuality quality, long downloadId){
        this.quality = quality;
        this.downloadId = downloadId;
    }
}
