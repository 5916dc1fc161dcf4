/*
 * Offers one static check, true only when the external storage state is MEDIA_MOUNTED; the private
 * constructor blocks instances.
 */
package com.brirenex.lagugheayoubi;

import android.os.Environment;

/**
 * Where the audio cache keeps its files.
 */
final class StorageUtils {
    private StorageUtils() {
    }

    /** Whether the external storage, which holds the cache folder, can be written. */
    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
