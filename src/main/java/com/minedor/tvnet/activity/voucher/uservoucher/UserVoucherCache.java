package com.minedor.tvnet.activity.voucher.uservoucher;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;

import java.io.File;

/**
 * Shared file-backed page cache for user vouchers, starting with a page size of 60. Its loader is
 * set later via setDataSource.
 */
public class UserVoucherCache extends FilePageCache<UserVoucher> {

    private static UserVoucherCache instance;

    private UserVoucherCache(int initialPageSize, PageLoader<UserVoucher> pageLoader, File cacheDir, int cacheExpirationTime) {
        super(initialPageSize, pageLoader, cacheDir, cacheExpirationTime);
    }

    public static UserVoucherCache getInstance() {
        if (instance == null) {
            instance = new UserVoucherCache(60, null, null, 0);
        }

        return instance;
    }
}
