package com.brirenex.lagugheayoubi;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Service to download a file.
 *
 * Send an intent to an instance of this class to start a download, like this:
 *
 * <pre>{@code
 *   Intent i = new Intent(
 *       context,
 *       FileDownloader.class);
 *   i.putExtra(FileDownloader.EXTRA_FROM_URI, "http://example.com/someimage.png");
 *   i.putExtra(FileDownloader.EXTRA_TO_PATH, "/sdcard/thefolder/");
 *   context.startService(i);
 * }</pre>
 *
 * Any extras you add to the intent are returned in the DOWNLOADING, DOWNLOADED, PROGRESS, ERROR and
 * CANCELLED broadcasts. The TIMESTAMP extra can be used to cancel only earlier downloads: a cancel
 * request for the current uri with an older timestamp than the current download is ignored.
 *
 * EXTRA_UNACCEPTABLE_MIME_TYPES is a list of mime types that the download should not accept.
 */
public class FileDownloader extends IntentService {
    public static final String ACTION_CANCEL = "com.brirenex.lagugheayoubi.FileDownloader.action.CANCEL";

    public static final String BROADCAST_RECEIVER_ACTION_DOWNLOADING = "com.brirenex.lagugheayoubi.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_RECEIVER_ACTION_DOWNLOADED = "com.brirenex.lagugheayoubi.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_RECEIVER_ACTION_PROGRESS = "com.brirenex.lagugheayoubi.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_RECEIVER_ACTION_ERROR = "com.brirenex.lagugheayoubi.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_RECEIVER_ACTION_CANCELLED = "com.brirenex.lagugheayoubi.FileDownloader.broadcast.CANCELLED";

    public static final String EXTRA_FROM_URI = "com.brirenex.lagugheayoubi.extra.FROM_URI"; // Passing in
    public static final String EXTRA_TO_PATH = "com.brirenex.lagugheayoubi.extra.TO_PATH"; // Passing in
    public static final String EXTRA_PROGRESS_BYTES = "com.brirenex.lagugheayoubi.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.brirenex.lagugheayoubi.extra.TOTAL_BYTES";
    public static final String EXTRA_TIMESTAMP = "com.brirenex.lagugheayoubi.extra.TIMESTAMP";// Ignored except to decide on cancellations
    public static final String EXTRA_ERROR_MESSAGE = "com.brirenex.lagugheayoubi.extra.ERROR_MESSAGE";
    public static final String EXTRA_ACCEPT_HEADER = "com.brirenex.lagugheayoubi.extra.ACCEPT_HEADER"; // Passing in
    public static final String EXTRA_OVERWRITE = "com.brirenex.lagugheayoubi.extra.OVERWRITE"; // Passing in: default is true. If true, always download. If false, don't download if file exists
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.brirenex.lagugheayoubi.extra.UNACCEPTABLE_MIME_TYPES"; // Passing in

    ProgressReporter currentListener;

    LocalBroadcastManager broadcastManager;

    /**
     * These three are written by onHandleIntent on the worker thread and read by onStartCommand on
     * the main thread, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile String fromUri;
    private volatile long timestamp;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Actual file downloader. Does not run on UI thread.
     *
     * @param fromUriString The URI of the file
     * @param toPath The file to save it to, or a folder. For a folder, the filename is guessed
     *               from the URI.
     * @param acceptHeader Value for the Accept header, null for don't care
     * @param unacceptableMimeTypes Collection of mime types that are unacceptable.
     * @param overwrite If true, always download even if the file already exists. If false, return
     *                  as success (no download) if the file already exists.
     * @param baseIntent The intent that started this service, if any. Null otherwise.
     *                   Used to pass along any additional information (extras) to the progress
     *                   broadcasts.
     *
     * @return The file, or null on error
     */
    private File downloadFile(
            String fromUriString,
            String toPath,
            String acceptHeader,
            Collection<String> unacceptableMimeTypes,
            boolean overwrite,
            Intent baseIntent) {
        File toFile = null;
        if (fromUriString == null || toPath == null) {
            return null;
        }

        File outputFile = new File(toPath);
        if (outputFile.isDirectory()) {
            // Only the URI is used to guess the name, because no content disposition or mime type
            // is passed.
            String filename = URLUtil.guessFileName(fromUriString, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            outputFile = new File(outputFile, filename);
        }

        // An existing file is returned as is, with no DOWNLOADING or PROGRESS broadcast.
        // onHandleIntent still sends DOWNLOADED for it.
        if (!overwrite) {
            if (outputFile.exists()) {
                // File already exists, download not requested
                return outputFile;
            }
        }

        WifiManager.WifiLock wl = ((WifiManager)this.getApplicationContext().getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {
            if (wl != null) {
                // Without reference counting, a single release frees the lock however often it was
                // acquired.
                wl.setReferenceCounted(false);
                // A failed acquire is only logged, and the download goes ahead without the lock.
                try {
                    wl.acquire();
                } catch (UnsupportedOperationException ue) {
                    ue.printStackTrace();
                }
            }

            String toPathString = outputFile.getAbsolutePath();
            Intent downloadingIntent = new Intent();
            downloadingIntent.setAction(BROADCAST_RECEIVER_ACTION_DOWNLOADING);
            downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (baseIntent != null) {
                // Caller extras go in first so that the FROM_URI and TO_PATH set below win.
                // TO_PATH then holds the resolved absolute path, including any guessed filename.
                downloadingIntent.putExtras(baseIntent.getExtras()); // add back anything that was passed in as custom parameters
            }
            downloadingIntent.putExtra(EXTRA_FROM_URI, fromUriString);
            downloadingIntent.putExtra(EXTRA_TO_PATH, toPathString);
            broadcastManager.sendBroadcast(downloadingIntent);
            // Kept in a field so that onStartCommand and onDestroy can flag it as cancelled.
            currentListener = new ProgressReporter(fromUriString, new Intent(baseIntent));
            Downloader.download(fromUriString, outputFile, acceptHeader, unacceptableMimeTypes, currentListener);
            toFile = outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure an ERROR broadcast goes out and null is returned, so no DOWNLOADED
            // follows.
            broadcastError(fromUriString, e.getMessage(), baseIntent);
        } finally {
            // Checking isHeld covers the case where acquire threw.
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
        }

        return toFile;
    }

    /**
     * Reports progress to the UI thread.
     */
    final class ProgressReporter implements Downloader.DownloadListener {
        private String fromUri;
        private Intent baseIntent;

        private long totalBytes;
        boolean cancelled;

        ProgressReporter(String fromUri, Intent baseIntent) {
            this.fromUri = fromUri;
            this.baseIntent = baseIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final int getChunkSize() {
            // For example, a 100 MB total gives 5 MB chunks. A 10 MB total gives 0.5 MB, so the 2
            // MB floor wins. An unknown total of 0 also yields 2 MB.
            return Math.max((int)(totalBytes * 0.05), 1024*1024*2); // 5% or 2MB, whichever is larger
        }

        @Override
        public final boolean onProgress(long numBytes) {
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction(BROADCAST_RECEIVER_ACTION_PROGRESS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (baseIntent != null) {
                    intent.putExtras(baseIntent.getExtras()); // add back anything that was passed in as custom parameters
                }
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_PROGRESS_BYTES, numBytes);
                intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
                broadcastManager.sendBroadcast(intent);
            }
            // Returns the cancel flag, which onStartCommand or onDestroy may set while the
            // download is running.
            return cancelled;
        }
    }

    /**
     * Alerts listeners of a cancelled download request.
     *
     * @param fromUrl The Url that was being downloaded
     * @param baseIntent The intent that was originally received by this service, if any. Null otherwise.
     */
    private void broadcastCancelled(String fromUrl, Intent baseIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_RECEIVER_ACTION_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (baseIntent != null) {
            intent.putExtras(baseIntent.getExtras()); // add back anything that was passed in as custom parameters
        }

        intent.putExtra(EXTRA_FROM_URI, fromUrl);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Alerts listeners that an error has occurred.
     *
     * @param fromUrl The Url that was being downloaded
     * @param message Error message
     * @param baseIntent The intent that was originally received by this service, if any. Null otherwise.
     */
    private void broadcastError(final String fromUrl, final String message, Intent baseIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_RECEIVER_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (baseIntent != null) {
            intent.putExtras(baseIntent.getExtras()); // add back anything that was passed in as custom parameters
        }

        intent.putExtra(EXTRA_FROM_URI, fromUrl);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Just in case
        cancelled = true;
        if (currentListener != null) {
            currentListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was handled in onStartCommand; it is no download request.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        File fromFile;
        String toPath;
        String acceptHeader;
        ArrayList<String> unacceptableMimeTypes;
        boolean overwrite;

        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        // Stored for onStartCommand to compare against a cancel request. It is 0 when the extra is
        // missing.
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        toPath = intent.getStringExtra(EXTRA_TO_PATH);
        acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // A missing source or target is reported as ERROR and no download is attempted.
        if (fromUri == null || toPath == null) {
            // The download request contains invalid parameters
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        fromFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // Cancel is checked first, so a cancelled download reports CANCELLED even when a file came
        // back.
        if (cancelled) {
            broadcastCancelled(fromUri, intent);
        } else if (fromFile != null) {
            Intent downloadedIntent = new Intent();
            downloadedIntent.setAction(BROADCAST_RECEIVER_ACTION_DOWNLOADED);
            downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                downloadedIntent.putExtras(intent.getExtras()); // add back anything that was passed in as custom parameters
            }
            downloadedIntent.putExtra(EXTRA_FROM_URI, fromUri);
            downloadedIntent.putExtra(EXTRA_TO_PATH, fromFile.getAbsolutePath());
            broadcastManager.sendBroadcast(downloadedIntent);
        }
    }

    /**
     * This runs on the main thread while onHandleIntent is busy on the worker thread. A cancel
     * therefore takes effect here at once instead of waiting in the queue behind the download it
     * targets.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String thisFromUri = intent.getStringExtra(EXTRA_FROM_URI);
                long thisTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A zero on either side means there is nothing to compare, so the cancel goes
                // through. Otherwise only a cancel at least as new as the running download counts:
                // a cancel stamped 100 against a download stamped 200 is ignored.
                boolean timestampOk = thisTimestamp == 0 || timestamp == 0 || thisTimestamp >= timestamp; // Cancel if no timestamp to compare

                // A null uri cancels whatever is running. An empty uri never matches, so it
                // cancels nothing.
                if (thisFromUri == null || (thisFromUri.length() > 0 && thisFromUri.equals(fromUri) && timestampOk)) {
                    // No uri given, or equal to the currently downloading uri with an acceptable timestamp
                    cancelled = true;
                    if (currentListener != null) {
                        currentListener.cancelled = true;
                    }
                    broadcastCancelled(fromUri, intent);
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
