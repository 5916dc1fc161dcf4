/*
 * Runs two independent background jobs, each on a new thread. lookup classifies an AudioItem's url
 * as a stream, empty, an http(s) address checked by its response code, or a local file checked on
 * disk, and reports through ResultCallback on that worker thread. readTrackInfo takes the
 * LookupResult that lookup found, reads the tags with MediaMetadataRetriever and posts the
 * TrackInfo, or null, to the main thread. The calls share nothing except the art files written to
 * the cache directory.
 */
package com.brirenex.lagugheayoubi;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Finds a track's source and reads its tags, each on a worker thread.
 */
final class TrackLookup {
    /** Error codes handed to ResultCallback.onError. */
    static final int NOT_FOUND = -1;
    /**
     * STREAM is reported for items of type "stream"; UNREADABLE is reported for a source that
     * exists but cannot be read, or a server that cannot be reached.
     */
    static final int STREAM = -2;
    static final int UNREADABLE = -3;

    /**
     * Both methods are called on the lookup's worker thread, not the main thread.
     */
    interface ResultCallback {
        /** Called once per lookup: the result, or null after onError. */
        void onResult(LookupResult result);

        void onError(String message, int code);
    }

    private TrackLookup() {
    }

    private static boolean isRemote(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /** Checks that the item's source is there and can be read. */
    static void lookup(final AudioItem item, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = item.url;
                // The type is checked first, so a stream with no url reports STREAM, not
                // NOT_FOUND.
                if ("stream".equals(item.type)) {
                    callback.onError("a stream has no track info: " + url, STREAM);
                } else if (url == null || url.isEmpty()) {
                    callback.onError("the track has no source", NOT_FOUND);
                } else if (isRemote(url)) {
                    try {
                        // Only the response code is requested and the body is never read;
                        // connecting and reading each time out after 10000 ms.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        try {
                            int code = connection.getResponseCode();
                            // Integer division accepts 200 to 299; for example, 404 / 100 is 4,
                            // which reports NOT_FOUND.
                            if (code / 100 == 2) {
                                callback.onResult(new LookupResult(url));
                                // The return skips the closing onResult(null), which is meant only
                                // for the error paths.
                                return;
                            }
                            callback.onError("the server answered " + code + " for " + url, NOT_FOUND);
                        } finally {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        // This also covers MalformedURLException from new URL, which is an
                        // IOException, and timeouts.
                        callback.onError("could not reach " + url + ": " + e.getMessage(), UNREADABLE);
                    }
                } else {
                    File file = new File(url.startsWith("file://") ? url.substring(7) : url);
                    if (!file.isFile()) {
                        callback.onError("no such file: " + url, NOT_FOUND);
                    } else if (!file.canRead()) {
                        callback.onError("cannot read " + url, UNREADABLE);
                    } else {
                        // The result carries the stripped path, so read later opens a plain file
                        // path.
                        callback.onResult(new LookupResult(file.getPath()));
                        return;
                    }
                }
                // Reached only after an onError, so every error is followed by onResult(null).
                callback.onResult(null);
            }
        }, "TrackLookup").start();
    }

    /** Reads the tags of the found source and hands them to the listener on the main thread. */
    static void readTrackInfo(final Context context, final LookupResult result, final MetadataListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TrackInfo info = read(context, result.url);
                // Posting to the main looper makes the listener run on the main thread, whether
                // info is null or not.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTrackInfo(info);
                    }
                });
            }
        }, "TrackInfo").start();
    }

    private static TrackInfo read(Context context, String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isRemote(url)) {
                // Remote sources go through the overload that takes headers, here an empty map;
                // local paths use the path overload.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture != null) {
                // The name comes from the url's hash in hex, so the same url always writes to, and
                // overwrites, the same file.
                File art = new File(context.getCacheDir(), "art-" + Integer.toHexString(url.hashCode()));
                try (FileOutputStream out = new FileOutputStream(art)) {
                    out.write(picture);
                }
                info.artworkUrl = art.getPath();
            }
            // A source with no tags and no picture gives null, the same as a failure.
            if (info.title == null && info.artist == null && info.album == null && info.year == null
                    && info.genre == null && info.artworkUrl == null) {
                return null;
            }
            return info;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            try {
                // Errors from release are swallowed so they do not replace the result already
                // chosen.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing more to free
            }
        }
    }
}
