/*
 * Groups ContentValues into per-key lists and hands them to a BatchWriter in batches of at most
 * maxBatchSize. flush writes one key's list, and flushAll writes every list and then empties the
 * map. A writer must be set, through the constructor or setWriter, before any write. Each key's
 * last partial batch stays buffered until flush or flushAll.
 */
package team.anterra.player.ui;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ContentValuesBuffer {
    HashMap<Object, ArrayList<ContentValues>> pending = new HashMap<Object, ArrayList<ContentValues>>();
    BatchWriter writer;
    int maxBatchSize;

    public interface BatchWriter {
        void write(Object key, ContentValues[] batch);
    }
    public ContentValuesBuffer(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
        this.writer = null;
    }

    public ContentValuesBuffer(int maxBatchSize, BatchWriter writer) {
        this.maxBatchSize = maxBatchSize;
        this.writer = writer;
    }
    private synchronized void flushEntry(Object key, ArrayList<ContentValues> pending) {
        if (pending != null && pending.size() > 0) {
            writer.write(key, pending.toArray(new ContentValues[0]));
            // The list is emptied rather than removed, so it stays in the map and receives later
            // adds for that key.
            pending.clear();
        }
    }
    public void flushAll() {
        Set<Map.Entry<Object, ArrayList<ContentValues>>> entrySet = pending.entrySet();
        for(Map.Entry<Object, ArrayList<ContentValues>> entry : entrySet) {
            flushEntry(entry.getKey(), entry.getValue());
        }
        pending.clear();
        System.gc();
    }

    public void flush(Object key) {
        ArrayList<ContentValues> pend = pending.get(key);
        if (pend != null && pend.size() > 0) {
            flushEntry(key, pend);
        }
    }

    /**
     * With maxBatchSize 3, the fourth add for a key writes the first three and restarts the list
     * with the fourth. A new key's first value is stored without the size check.
     */
    public void add(Object key, ContentValues cv) {
        if (pending.containsKey(key)) {
            ArrayList<ContentValues> pend = pending.get(key);
            if (pend.size() + 1 > maxBatchSize) {
                flush(key);
                pend.add(cv);
            } else {
                pend.add(cv);
            }
        } else {
            ArrayList<ContentValues> pend = new ArrayList<ContentValues>();
            pend.add(cv);
            pending.put(key, pend);
        }
    }

    public void addAll(Object key, ArrayList<ContentValues> values) {
        for (ContentValues cv : values) add(key, cv);
    }
    public void setWriter(BatchWriter writer) {
        this.writer = writer;
    }
}
