/*
 * Provides one shared file-backed page cache for channels, with a paging capacity of 60. It is
 * created with a null data source and cache folder and zero max pages. ChannelListFragment
 * attaches ChannelLoader as its source before the first load.
 */
package com.minedor.tvnet.activity.live;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;

import java.io.File;

class ChannelCache extends FilePageCache<Channel> {

    private ChannelCache(int pagingCapacity, PageLoader<Channel> dataSource, File cacheFolder, int maxPages) {
        super(pagingCapacity, dataSource, cacheFolder, maxPages);
    }
    private static ChannelCache instance;

    public static ChannelCache getInstance(){
        if (instance==null)
            instance = new ChannelCache(60, null, null, 0);
        return instance;
    }
}
