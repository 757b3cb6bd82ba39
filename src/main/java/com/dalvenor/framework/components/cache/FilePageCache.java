/*
 * Persists the cache to one file with Java serialization, writing cacheInfo first and then a list
 * of at most maxItems items, and reads them back in that same order. The base constructor's load
 * runs while file is still null and so finds nothing. The second loadFromStorage here runs after
 * the fields are set and does the real read. Read and write errors are only logged, and a failed
 * read also resets cacheInfo to null.
 */
package com.dalvenor.framework.components.cache;

import android.util.Log;

import com.dalvenor.framework.components.data.PageLoader;
import com.dalvenor.framework.util.date.DatePickerValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilePageCache<T extends Serializable> extends BasePageCache<T> {

    private static final String TAG = FilePageCache.class.getName();
    File file;
    int maxItems;

    public FilePageCache(int pageSize, PageLoader<T> dataSource, File cacheFile, int maxItems) {
        super(pageSize, dataSource);
        this.file = cacheFile;
        this.maxItems = maxItems;

        loadFromStorage();
    }


    @Override
    protected synchronized void saveItems(List<T> entities) {
        if (this.file != null) {
            try {
                // Missing parent folders and the file itself are created before the first write.
                if (!this.file.exists()) {
                    this.file.getParentFile().mkdirs();
                    this.file.createNewFile();
                }

                // Only the first maxItems entries are written to disk
                FileOutputStream out = new FileOutputStream(this.file, false);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(out);
                    oos.writeObject(getCacheInfo());
                    // Example: maxItems 50 with 80 entities writes items 0 to 49, as a standalone
                    // ArrayList rather than the subList view.
                    oos.writeObject(new ArrayList<>(entities.subList(0, Math.min(maxItems, entities.size()))));
                    oos.flush();
                    oos.close();
                } finally {
                    out.close();
                }
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage(), ex);
            }
        }
    }


    @Override
    protected synchronized List<T> loadItems() {
        if (this.file == null) {
            return null;
        } else {
            try {
                FileInputStream in = new FileInputStream(this.file);
                try {
                    ObjectInputStream ois = new ObjectInputStream(in);
                    setCacheInfo((DatePickerValue) ois.readObject());
                    List<T> result = (List<T>) ois.readObject();
                    ois.close();
                    return result;
                } finally {
                    in.close();
                }
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage(), ex);
                // A missing, unreadable or mismatched file leaves the cache empty with no
                // timestamp.
                setCacheInfo(null);
                return null;
            }
        }
    }

}
