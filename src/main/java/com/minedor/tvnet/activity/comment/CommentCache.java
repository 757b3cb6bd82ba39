package com.minedor.tvnet.activity.comment;

import com.dalvenor.framework.components.cache.FilePageCache;
import com.dalvenor.framework.components.data.PageLoader;

import java.io.File;

/**
 * Process-wide page cache of comments, holding 60 items, with no file and no history.
 */
public class CommentCache extends FilePageCache<Comment> {

	private static CommentCache instance;
	private int movieId;

	private CommentCache(int cacheSize, PageLoader<Comment> pageLoader, File cacheFile, int historyCount) {
		super(cacheSize, pageLoader, cacheFile, historyCount);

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
