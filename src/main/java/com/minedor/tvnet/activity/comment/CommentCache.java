package com.minedor.tvnet.activity.comment;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;

import java.io.File;

/**
 * Process-wide page cache of comments, 60 a page, with no cache file.
 */
public class CommentCache extends FilePageCache<Comment> {

	private static CommentCache instance;
	private int movieId;

	private CommentCache(int pageSize, PageLoader<Comment> pageLoader, File cacheFile, int maxItems) {
		super(pageSize, pageLoader, cacheFile, maxItems);

	}

	/**
	 * Created without a page loader; CommentActivity sets one through setDataSource before loading.
	 */
	public static CommentCache getInstance() {
		if (instance == null)
			instance = new CommentCache(60, null, null, 0);
		return instance;
	}

	public int getMovieId() {
		return movieId;
	}

}
