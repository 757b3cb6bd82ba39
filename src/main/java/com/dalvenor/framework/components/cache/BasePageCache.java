/*
 * Keeps an in-memory list that grows one page at a time from a PageLoader and is stored through
 * the subclass hooks loadItems and saveItems. getItem serves items from the list and fetches one
 * more page when the index runs past its end. refresh reloads from initialOffset and either
 * replaces or prepends. Each change through getItem, refresh or replaceItems stamps cacheInfo with
 * a new DatePickerValue and hands the whole list to saveItems.
 */
package com.dalvenor.framework.components.cache;

import com.dalvenor.framework.util.date.DatePickerValue;
import com.dalvenor.framework.components.data.PageLoader;
import com.minedor.tvnet.FilmNetException;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePageCache<T> implements PageCache<T> {

    List<T> items = new ArrayList<>();
    PageLoader<T> dataSource;

    public BasePageCache(int pageSize, PageLoader<T> dataSource) {
        this.pageSize = pageSize;
        this.dataSource = dataSource;
        // This runs before any subclass constructor body, so loadItems sees the subclass fields
        // still unset at this point.
        loadFromStorage();
    }

    public synchronized void loadFromStorage() {
        List<T> entities = loadItems();

        if (entities != null) {
            items.addAll(entities);
        }
    }

    protected abstract List<T> loadItems();

    protected abstract void saveItems(List<T> items);

    DatePickerValue cacheInfo = null;

    protected synchronized void persist(List<T> entities) {
        saveItems(entities);
    }

    private int pageSize = 10;

    private int initialOffset = 0;
    private boolean replaceOnLoad = true;


    @Override
    public synchronized T getItem(int i) throws FilmNetException {
        if (i < items.size()) {
            return items.get(i);
        } else {
            if (dataSource != null) {
                T first = null;
                T last = null;

                // With an empty cache both first and last stay null when handed to the loader.
                if (items.size() != 0) {
                    last = items.get(items.size() - 1);
                    first = items.get(0);
                }

                // Example: with 20 items and pageSize 10, getItem(20) calls loadPage(20, 10, item
                // 0, item 19). Only one page is fetched per call, so an index past the grown list
                // still fails at items.get below.
                List<T> newItems = dataSource.loadPage(items.size(), pageSize, first, last);
                // A null or empty page leaves the list, cacheInfo and storage untouched.
                if (newItems != null && newItems.size() > 0) {
                    items.addAll(newItems);
                    cacheInfo = new DatePickerValue();
                    persist(items);
                }
            }
            return items.get(i);
        }
    }

    public PageLoader<T> getDataSource() {
        return dataSource;
    }

    public void setDataSource(PageLoader<T> dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public synchronized boolean refresh() throws FilmNetException {
        if (dataSource != null) {
            T first = null;
            T last = null;

            if (items.size() != 0) {
                last = items.get(items.size() - 1);
                first = items.get(0);
            }

            List<T> newItems = dataSource.loadPage(initialOffset, pageSize, first, last);
            if (replaceOnLoad) {
                items.clear();
                items.addAll(newItems);
            } else {
                items.addAll(0, newItems);
            }
            cacheInfo = new DatePickerValue();
            persist(items);
            return true;
        }
        return false;
    }


    @Override
    public int size() {
        return items.size();
    }

    /**
     * This empties memory only; storage and cacheInfo keep their previous contents.
     */
    public void clear() {
        this.items.clear();
    }

    public DatePickerValue getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(DatePickerValue cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    public void replaceItems(List<T> filteredItems) {
        // The cache adopts the caller's list itself, not a copy, so later changes to that list
        // show up in the cache.
        items = filteredItems;
        cacheInfo = new DatePickerValue();
        persist(items);
    }
}
