/*
 * Exercises TrackLookup's branches with real files, a loopback HTTP server and shadow tags. The
 * lookup helper runs the asynchronous TrackLookup.lookup and waits on a latch that only onResult
 * counts down, so every lookup, failing ones included, must end in onResult; on failure the tests
 * expect onError first with a code and then onResult with null. readTrackInfo is checked
 * separately by polling the main looper until its listener has run.
 */
package com.brirenex.lagugheayoubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** TrackLookup's branches: where a source is found, and what is read from it. */
@RunWith(RobolectricTestRunner.class)
public class TrackLookupTest {
    /**
     * Written by the callbacks and read by the test after the latch releases.
     */
    private LookupResult result;
    private String message;
    private int code;

    private void lookup(String url, String type) throws InterruptedException {
        AudioItem item = new AudioItem();
        item.url = url;
        item.type = type;
        final CountDownLatch done = new CountDownLatch(1);
        // code is reset so a code left by an earlier lookup cannot pass the check for zero; result
        // is not reset and relies on onResult overwriting it each time.
        code = 0;
        TrackLookup.lookup(item, new TrackLookup.ResultCallback() {
            @Override
            public void onResult(LookupResult found) {
                result = found;
                done.countDown();
            }

            @Override
            public void onError(String text, int error) {
                message = text;
                code = error;
            }
        });
        // A false here means onResult never came within ten seconds.
        assertEquals(true, done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void localFiles() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "there.mp3");
        // The file only has to exist; the result's url is expected to be the same path.
        file.createNewFile();
        lookup(file.getPath(), "file");
        assertEquals(file.getPath(), result.url);
        assertEquals(0, code);

        lookup(file.getPath() + ".gone", "file");
        assertNull(result);
        assertEquals(TrackLookup.NOT_FOUND, code);
        assertNotNull(message);
    }

    @Test
    public void urlsOnThisMachine() throws Exception {
        // Port 0 takes a free port on loopback; the real port is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/track.mp3", exchange -> {
            // Only this path answers, with 200 and a three-byte body; other paths fall to the
            // server's default 404.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[] {1, 2, 3});
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            lookup(base + "/track.mp3", "file");
            assertEquals(base + "/track.mp3", result.url);

            lookup(base + "/nothing.mp3", "file");
            assertNull(result);
            assertEquals(TrackLookup.NOT_FOUND, code);
        } finally {
            server.stop(0);
        }
        // Once stopped, the same URL gets no connection, which is expected to report UNREADABLE
        // rather than NOT_FOUND.
        lookup(base + "/track.mp3", "file");
        assertNull(result);
        assertEquals(TrackLookup.UNREADABLE, code);
    }

    @Test
    public void streamsHaveNoTags() throws Exception {
        // The stream type alone yields STREAM and a null result.
        lookup("http://localhost:8080/live", "stream");
        assertNull(result);
        assertEquals(TrackLookup.STREAM, code);
    }

    @Test
    public void tagsAreReadOrNull() throws Exception {
        // The path is never created; the shadow retriever answers from registered metadata alone.
        String path = "/music/tagged.mp3";
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_GENRE, "Jazz");
        final TrackInfo[] info = new TrackInfo[1];
        final boolean[] called = new boolean[1];
        MetadataListener listener = found -> {
            info[0] = found;
            called[0] = true;
        };
        TrackLookup.readTrackInfo(RuntimeEnvironment.getApplication(), new LookupResult(path), listener);
        // The listener is expected on the main looper, so the test idles it every 10 ms until the
        // listener has run.
        while (!called[0]) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Jazz", info[0].genre);
        // Tags that were not registered come back null.
        assertNull(info[0].artist);

        // The flag is cleared so the second wait waits for the new call.
        called[0] = false;
        TrackLookup.readTrackInfo(RuntimeEnvironment.getApplication(), new LookupResult("/music/untagged.mp3"), listener);
        while (!called[0]) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A source with no tags at all gives a null TrackInfo, not one with every field null.
        assertNull(info[0]);
    }
}
