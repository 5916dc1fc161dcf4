/*
 * Handles only the set-downloaded action. It takes the cache map for the named file from the
 * registered one first, else from the file on disk, else a new empty map when the file is absent.
 * It then marks the key's item as a pinned download with its file name, writes the map back to
 * that file and broadcasts the outcome. Any other action returns without a broadcast.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download that finished under a cache file that is not the current one: the item is
 * marked downloaded and kept in that file.
 */
public class AudioCacheUpdater extends CacheFileService {
    static final String ACTION_SET_DOWNLOADED = "com.brirenex.lagugheayoubi.AudioCacheUpdater.action.SET_DOWNLOADED";
    static final String BROADCAST_SAVED = "com.brirenex.lagugheayoubi.AudioCacheUpdater.broadcast.SAVED";
    static final String BROADCAST_ERROR = "com.brirenex.lagugheayoubi.AudioCacheUpdater.broadcast.ERROR";
    static final String EXTRA_AUDIO_CACHE_FILENAME = "com.brirenex.lagugheayoubi.extra.AUDIO_CACHE_FILENAME";
    static final String EXTRA_KEY = "com.brirenex.lagugheayoubi.extra.KEY";
    static final String EXTRA_PATH = "com.brirenex.lagugheayoubi.extra.PATH";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater", true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        String path = intent.getStringExtra(EXTRA_PATH);
        try {
            AudioCacheMap cache = AudioCacheService.findCache(filename);
            if (cache == null) {
                try {
                    cache = readCache(this, filename);
                } catch (FileNotFoundException e) {
                    cache = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
                }
            }
            // Only the part after the last '/' is stored: "/a/b/song.mp3" gives "song.mp3". A path
            // with no slash is kept whole, since lastIndexOf returns -1 and the substring starts
            // at 0.
            cache.setFileName(key, path.substring(path.lastIndexOf('/') + 1));
            cache.setPinned(key, true);
            // Status is set last, so any status callback fires once the name and pin are already
            // in place.
            cache.setStatus(key, CacheItem.Status.DOWNLOADED);
            writeCache(this, filename, cache);
            send(BROADCAST_SAVED, intent);
        } catch (IOException e) {
            send(BROADCAST_ERROR, intent);
        }
    }
}
