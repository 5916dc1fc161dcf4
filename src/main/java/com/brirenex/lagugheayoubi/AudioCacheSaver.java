/*
 * Saves one cache on request: looks up the map registered under the intent's filename extra,
 * writes it to that file with writeCache, and broadcasts saved or error.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

import java.io.IOException;

/**
 * Writes the cache map registered under a file name into the app's file of that name.
 */
public class AudioCacheSaver extends CacheFileService {
    static final String BROADCAST_SAVED = "com.brirenex.lagugheayoubi.AudioCacheSaver.broadcast.SAVED";
    static final String BROADCAST_ERROR = "com.brirenex.lagugheayoubi.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver", true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = AudioCacheService.findCache(filename);
        try {
            if (cache == null) {
                // A missing registered map is turned into an IOException, so it ends in the same
                // error broadcast as a failed write.
                throw new IOException("no cache is registered as " + filename);
            }
            writeCache(this, filename, cache);
            send(BROADCAST_SAVED, intent);
        } catch (IOException e) {
            send(BROADCAST_ERROR, intent);
        }
    }
}
