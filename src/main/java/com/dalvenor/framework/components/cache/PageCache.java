/*
 * An indexed item source that can be reloaded and can report its size.
 */
package com.dalvenor.framework.components.cache;

import com.minedor.tvnet.FilmNetException;

public interface PageCache<T> {
    T getItem(int i) throws FilmNetException;

    boolean refresh() throws FilmNetException;

    int size();
}
