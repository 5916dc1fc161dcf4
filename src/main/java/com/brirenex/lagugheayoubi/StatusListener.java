/*
 * Declares only the nested callback, which receives a cache key and its new status.
 */
package com.brirenex.lagugheayoubi;

/**
 * Something that hears of cache items whose status changes.
 */
interface StatusListener {
    interface StatusCallback {
        void onStatusChanged(String key, CacheItem.Status status);
    }
}
