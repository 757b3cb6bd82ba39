package com.dalvenor.framework.components.data;

import com.minedor.tvnet.FilmNetException;

import java.util.List;

/**
 * Supplies count items starting at offset; min and max are the current first and last cached
 * items, or null when empty.
 */
public interface PageLoader<T> {
    List<T> loadPage(int offset, int count, T min, T max) throws FilmNetException;
}
