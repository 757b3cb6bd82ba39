package com.minedor.tvnet.activity.movieinfo;

import com.minedor.tvnet.activity.movieinfo.model.DownloadQuality;

/**
 * Pairs a download quality with a numeric id.
 */
public class MovieRef {
    private DownloadQuality source;
    private long id ;

    public MovieRef(DownloadQuality source, long id){
        this.source = source;
        this.id = id;
    }
}
