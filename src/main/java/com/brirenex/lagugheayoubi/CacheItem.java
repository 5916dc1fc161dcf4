/*
 * A plain mutable record that the cache map holds for each key. copy gives a separate item, so
 * changing one item does not change the other.
 */
package com.brirenex.lagugheayoubi;

/**
 * One track in the audio cache: its download status, how much it matters, whether its file is
 * kept, and the name of its file in the cache folder.
 */
public class CacheItem {
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    Status status = Status.READY;
    int priority;
    boolean pinned;
    String fileName = "";

    /** An item for a key the cache does not hold. */
    static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * Copies field by field. Every field is a primitive, an enum or a String, so the copy shares
     * nothing mutable.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.status = status;
        item.priority = priority;
        item.pinned = pinned;
        item.fileName = fileName;
        return item;
    }
}
