/*
 * Performs one static download: it opens the connection with fixed timeouts, rejects a non-2xx
 * status or a listed MIME type, streams the body to the file and reports progress. The file is
 * deleted unless the whole body arrived and the listener allowed it to finish.
 */
package com.brirenex.lagugheayoubi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Copies a URL into a file over HttpURLConnection, telling a listener how far it got.
 */
final class Downloader {
    interface DownloadListener {
        void setTotalBytes(long totalBytes);

        /** How many bytes go between two progress reports. */
        int getChunkSize();

        /** Returns true to cancel the download. */
        boolean onProgress(long numBytes);
    }

    private Downloader() {
    }

    /**
     * Downloads into the file. A cancel leaves no file behind; a failure, an answer that is not
     * 2xx or an unacceptable MIME type throws.
     */
    static void download(String fromUrl, File toFile, String acceptHeader,
                         Collection<String> unacceptableMimeTypes, DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        boolean complete = false;
        try {
            int code = connection.getResponseCode();
            // Integer division groups status codes. For example, 204 gives 2 and passes, while 304
            // gives 3 and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + fromUrl);
            }
            String type = connection.getContentType();
            if (type != null && unacceptableMimeTypes != null) {
                // Only the part before any parameters is compared, in lower case. For example,
                // "Text/HTML; charset=UTF-8" becomes "text/html".
                String mime = type.split(";")[0].trim().toLowerCase(Locale.ROOT);
                if (unacceptableMimeTypes.contains(mime)) {
                    throw new IOException("unacceptable MIME type " + mime + " for " + fromUrl);
                }
            }
            // getContentLengthLong returns -1 for an unknown length, and that is reported as 0.
            listener.setTotalBytes(Math.max(connection.getContentLengthLong(), 0));
            long done = 0;
            long reported = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(toFile)) {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // getChunkSize is asked after every read. If every read fills the 16384-byte
                    // buffer and the chunk size is 100000, reports come at 114688 bytes, then at
                    // 229376 bytes, and so on.
                    if (done - reported >= listener.getChunkSize()) {
                        reported = done;
                        if (listener.onProgress(done)) {
                            // A cancel returns while complete is still false, so the finally block
                            // deletes the partial file.
                            return;
                        }
                    }
                }
            }
            // A final report with the full byte count always runs. Returning true here also counts
            // as a cancel and deletes the finished file.
            complete = !listener.onProgress(done);
        } finally {
            // Runs on every exit, including a throw, so the connection is always closed and an
            // incomplete file is removed. The result of the delete is ignored.
            connection.disconnect();
            if (!complete) {
                //noinspection ResultOfMethodCallIgnored
                toFile.delete();
            }
        }
    }
}
