/*
 * Runs one load request: reads the cache file named by the intent's filename extra, registers the
 * resulting map with AudioCacheService under that name, and answers with one of three broadcasts,
 * passing the request intent to send.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache file and registers its map under the file's name.
 */
public class AudioCacheLoader extends CacheFileService {
    static final String BROADCAST_LOADED = "com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.LOADED";
    static final String BROADCAST_FILE_NOT_FOUND = "com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    static final String BROADCAST_ERROR = "com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader", false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        try {
            AudioCacheService.registerCache(filename, readCache(this, filename));
            send(BROADCAST_LOADED, intent);
        } catch (FileNotFoundException e) {
            // A missing file lands here because this catch comes before the one for IOException,
            // its superclass. readCache threw first, so nothing is registered.
            send(BROADCAST_FILE_NOT_FOUND, intent);
        } catch (IOException e) {
            send(BROADCAST_ERROR, intent);
        }
    }
}
