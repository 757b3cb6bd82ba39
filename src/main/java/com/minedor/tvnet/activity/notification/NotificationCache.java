/*
 * Holds notification pages in one process-wide FilePageCache, built lazily with 60 items per page
 * and with no loader, file or version, so a loader must be attached before any page is loaded.
 */
package com.minedor.tvnet.activity.notification;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;

import java.io.File;

public class NotificationCache extends FilePageCache<NotificationItem> {

    private static NotificationCache instance;

    private NotificationCache(int itemsPerPage,
                              PageLoader<NotificationItem> loader,
                              File cacheFile,
                              int version) {
        super(itemsPerPage, loader, cacheFile, version);
    }

    public static NotificationCache getInstance() {
        if (instance == null) {
            // Created without a loader. NotificationActivity attaches the loader through
            // setDataSource before loading.
            instance = new NotificationCache(60, null, null, 0);
        }
        return instance;
    }
}
