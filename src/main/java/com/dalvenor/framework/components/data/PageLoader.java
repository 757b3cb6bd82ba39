package com.dalvenor.framework.components.data;

import com.minedor.tvnet.FilmNetException;

import java.util.List;

/**
 * Supplies count items starting at offset, given the cache's current first and last items
 * (both null when it is empty).
 */
public interface PageLoader<T> {
    List<T> loadPage(int offset, int count, T first, T last) throws FilmNetException;
}
