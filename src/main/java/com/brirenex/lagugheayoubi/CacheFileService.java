/*
 * Base for IntentServices that read and write the app's private JSON cache files and report each
 * outcome with a local broadcast that copies the request's extras. A subclass chooses in its
 * constructor whether it runs in the foreground; on Android O and later, such a service posts a
 * notification in onCreate and removes it in onDestroy. readCache and writeCache are static, so
 * they can be used without a running service.
 */
package com.brirenex.lagugheayoubi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The work the cache file services share: the app's private cache files, and their broadcasts.
 * Those started as foreground services show a notification while they work.
 */
abstract class CacheFileService extends IntentService {
    static final String EXTRA_FILENAME = "com.brirenex.lagugheayoubi.extra.FILENAME";

    private final boolean foreground;

    CacheFileService(String name, boolean foreground) {
        super(name);
        this.foreground = foreground;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only foreground services on O and later call startForeground. Below O, or when
        // foreground is false, no notification is posted here.
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(R.id.audio_cache_file_notification, new NotificationCompat.Builder(this, "audio_cache")
                    .setContentTitle(getString(R.string.status_saving_cache))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done).build());
        }
    }

    @Override
    public void onDestroy() {
        // Called even when startForeground never ran. The true argument also removes the
        // notification.
        stopForeground(true);
        super.onDestroy();
    }

    /** Sends the broadcast with the request's extras. */
    final void send(String action, Intent request) {
        Intent intent = new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
        // Every request extra, such as EXTRA_FILENAME, travels with the broadcast. A request with
        // no extras sends only the action and the category.
        if (request.getExtras() != null) {
            intent.putExtras(request.getExtras());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    static AudioCacheMap readCache(Context context, String filename) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole file is read into memory in 8 KB chunks and then decoded as UTF-8. A missing
        // file throws from openFileInput.
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        try {
            return AudioCacheMap.fromJson(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("damaged cache file " + filename, e);
        }
    }

    static void writeCache(Context context, String filename, AudioCacheMap cache) throws IOException {
        // MODE_PRIVATE overwrites the whole file. Because the JSON is built inside the try, a JSON
        // error comes out as an IOException.
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(cache.toJson().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
