/*
 * Keeps the audio cache's items by key in a bounded, insertion-ordered map guarded by the
 * instance's lock. Every setter goes through item(), which adds a missing key. When the map is
 * full, item() first evicts the lowest-priority unpinned item, deletes its file and reports it to
 * deleteCallback. Readers get copies or single fields, and setStatus also tells statusCallback.
 * toJson, fromJson and mergeFrom move whole maps.
 */
package com.brirenex.lagugheayoubi;

import android.os.Environment;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The audio cache's items by key (the track's URL), with at most maxSize of them: a new key
 * pushes out the lowest-priority unpinned item, and its file is deleted.
 */
public class AudioCacheMap {
    interface DeleteCallback {
        void onDeleted(String key, String path, boolean success);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private final int maxSize;
    /**
     * LinkedHashMap keeps insertion order, which sets the order of toJson's array and breaks
     * eviction ties toward the oldest key.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * Each use reads these fields once into a local before the null check, so a swap from another
     * thread cannot null them mid-call.
     */
    volatile DeleteCallback deleteCallback;
    volatile StatusListener.StatusCallback statusCallback;

    AudioCacheMap(int maxSize, DeleteCallback deleteCallback) {
        this.maxSize = maxSize;
        this.deleteCallback = deleteCallback;
    }

    /** The cache folder: the app's folder in the external cache. */
    final String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.brirenex.lagugheayoubi/cache/audio").getPath();
    }

    /** A file name for the key: its hash, then the name the URL suggests. */
    final String createFileName(String key) {
        // %08x pads the hash to eight hex digits: hash 31 gives 0000001f, and a negative hash such
        // as -1 gives ffffffff.
        return String.format(Locale.ROOT, "%08x-%s", key.hashCode(), URLUtil.guessFileName(key, null, null));
    }

    final synchronized boolean isCached(String key) {
        return items.containsKey(key);
    }

    /** A downloaded item keeps its file pinned until it is deleted. */
    final synchronized boolean isDownloaded(String key) {
        CacheItem item = items.get(key);
        return item != null && item.pinned && item.fileName.length() > 0;
    }

    final synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // A missing key yields CacheItem.empty() and is not added, unlike the setters.
        return item != null ? item.copy() : CacheItem.empty();
    }

    final synchronized CacheItem.Status getStatus(String key) {
        return getItem(key).status;
    }

    final synchronized String getFileName(String key) {
        return getItem(key).fileName;
    }

    /** The item's file in the cache folder, or "" when it has none. */
    final synchronized String getPath(String key) {
        String fileName = getFileName(key);
        // An empty stored name means no file, so the folder alone is never returned.
        return fileName.length() > 0 ? new File(getDirectory(), fileName).getPath() : "";
    }

    final void setStatus(String key, CacheItem.Status status) {
        synchronized (this) {
            item(key).status = status;
        }
        // The callback is read and called after the lock is released, so the map stays unlocked
        // while the listener runs.
        StatusListener.StatusCallback callback = statusCallback;
        if (callback != null) {
            callback.onStatusChanged(key, status);
        }
    }

    final void setState(String key, int priority, CacheItem.Status status) {
        setPriority(key, priority);
        setStatus(key, status);
    }

    final synchronized void setPriority(String key, int priority) {
        item(key).priority = priority;
    }

    final synchronized void setPinned(String key, boolean pinned) {
        item(key).pinned = pinned;
    }

    final synchronized void setFileName(String key, String fileName) {
        item(key).fileName = fileName;
    }

    /** Takes in the other map's items; where both hold a key, the other's item wins. */
    final void mergeFrom(AudioCacheMap other) {
        // Copies are taken under other's lock, then added under this map's lock one key at a time,
        // so the two locks are never held together.
        Map<String, CacheItem> theirs = new LinkedHashMap<String, CacheItem>();
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                theirs.put(entry.getKey(), entry.getValue().copy());
            }
        }
        for (Map.Entry<String, CacheItem> entry : theirs.entrySet()) {
            synchronized (this) {
                // Calling item first applies the size limit for a new key, evicting if needed,
                // before put replaces the placeholder with the other map's copy. A key already
                // present keeps its place in the order.
                item(entry.getKey());
                items.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** The key's item, added when missing; a full map first lets its least wanted item go. */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            // When every item is pinned, evict finds no victim and the map grows past maxSize.
            if (items.size() >= maxSize) {
                evict();
            }
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private void evict() {
        String victim = null;
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            // Strict less-than keeps the first lowest in iteration order: priorities 3, 1, 1 pick
            // the first 1.
            if (!item.pinned && (victim == null || item.priority < items.get(victim).priority)) {
                victim = entry.getKey();
            }
        }
        if (victim != null) {
            // The path is read before removal because getPath looks the item up. The file is
            // deleted, and deleteCallback told, only when that file exists.
            String path = getPath(victim);
            items.remove(victim);
            if (path.length() > 0 && new File(path).exists()) {
                boolean deleted = new File(path).delete();
                DeleteCallback callback = deleteCallback;
                if (callback != null) {
                    callback.onDeleted(victim, path, deleted);
                }
            }
        }
    }

    /** The map as the cache file holds it. */
    final synchronized String toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            array.put(new JSONObject().put("key", entry.getKey()).put("status", item.status.name())
                    .put("priority", item.priority).put("pinned", item.pinned).put("fileName", item.fileName));
        }
        return new JSONObject().put("items", array).toString();
    }

    static AudioCacheMap fromJson(String json) throws JSONException {
        // The new map has no deleteCallback. A missing field throws JSONException, and an unknown
        // status name throws IllegalArgumentException from valueOf.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
        JSONArray array = new JSONObject(json).getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // item applies the size limit while reading, so a file listing more than
            // getMaxCacheSize items evicts earlier unpinned ones as it goes.
            CacheItem item = map.item(o.getString("key"));
            item.status = CacheItem.Status.valueOf(o.getString("status"));
            item.priority = o.getInt("priority");
            item.pinned = o.getBoolean("pinned");
            item.fileName = o.getString("fileName");
        }
        return map;
    }
}
