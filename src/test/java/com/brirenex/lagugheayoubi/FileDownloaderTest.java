/*
 * Runs FileDownloader as a started service against a local TrackServer and checks the local
 * broadcasts it sends. The constructor registers one receiver for all five downloader actions
 * through Host.record, so every test reads a single ordered list. events() shortens each action to
 * its last dotted segment for comparison. Each test starts the service with an intent from
 * request(), lets Host settle or step it, then checks the events, their extras and the files in
 * the cache folder. tearDown closes the host's receivers and services before the server.
 */
package com.brirenex.lagugheayoubi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FileDownloader on its own, downloading from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private final TrackServer server;
    /**
     * Filled in delivery order by the receiver registered in the constructor; the list is never
     * replaced, so a test that checks several cases clears it between them.
     */
    private final List<Intent> heard;

    public FileDownloaderTest() throws Exception {
        server = new TrackServer();
        // Recording starts when the test instance is built, before any service is started; an
        // action left out here would never show up in events().
        heard = host.record(FileDownloader.BROADCAST_RECEIVER_ACTION_DOWNLOADING,
                FileDownloader.BROADCAST_RECEIVER_ACTION_PROGRESS, FileDownloader.BROADCAST_RECEIVER_ACTION_DOWNLOADED,
                FileDownloader.BROADCAST_RECEIVER_ACTION_ERROR, FileDownloader.BROADCAST_RECEIVER_ACTION_CANCELLED);
    }

    @After
    public void tearDown() {
        host.close();
        server.close();
    }

    /**
     * A null target puts a null path extra, which the second case of
     * refusedTypesAndMissingParametersAreErrors uses to get the parameters error.
     */
    private Intent request(String url, File to) {
        return new Intent(app, FileDownloader.class).putExtra(FileDownloader.EXTRA_FROM_URI, url)
                .putExtra(FileDownloader.EXTRA_TO_PATH, to == null ? null : to.getPath());
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (Intent intent : heard) {
            // Keeps the text after the last dot, so an action ending in ".DOWNLOADED" becomes
            // "DOWNLOADED".
            names.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return names;
    }

    @Test
    public void downloadsToAFileOrIntoAFolderWithProgress() throws Exception {
        File file = new File(app.getCacheDir(), "one.mp3");
        // "custom" is not a downloader key; the test expects it to be carried through to the
        // DOWNLOADED broadcast.
        app.startService(request(server.url("/track.mp3"), file).putExtra("custom", "kept"));
        host.settle();
        // Exactly one PROGRESS is expected for the whole track, which puts it at index 1.
        assertEquals(Arrays.asList("DOWNLOADING", "PROGRESS", "DOWNLOADED"), events());
        assertArrayEquals(TrackServer.TRACK, Files.readAllBytes(file.toPath()));
        Intent progress = heard.get(1);
        // That single progress report equals the total, both being the track's length.
        assertEquals(TrackServer.TRACK.length, progress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
        assertEquals(TrackServer.TRACK.length, progress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
        assertEquals("kept", heard.get(2).getStringExtra("custom"));

        // The target is the folder itself, so the file is named from the URL's last segment:
        // /music/song.mp3 gives song.mp3 in the cache folder.
        app.startService(request(server.url("/music/song.mp3"), app.getCacheDir()));
        host.settle();
        File guessed = new File(app.getCacheDir(), "song.mp3");
        // The last broadcast carries the path that was chosen.
        assertEquals(guessed.getPath(), heard.get(heard.size() - 1).getStringExtra(FileDownloader.EXTRA_TO_PATH));
        assertTrue(guessed.exists());
    }

    @Test
    public void withOverwriteOffAnExistingFileIsKept() throws Exception {
        File file = new File(app.getCacheDir(), "kept.mp3");
        Files.write(file.toPath(), new byte[] {7});
        // With overwrite off and the file present, only DOWNLOADED is sent, with no DOWNLOADING,
        // and the single byte 7 is left as written.
        app.startService(request(server.url("/track.mp3"), file).putExtra(FileDownloader.EXTRA_OVERWRITE, false));
        host.settle();
        assertEquals(Arrays.asList("DOWNLOADED"), events());
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void refusedTypesAndMissingParametersAreErrors() throws Exception {
        File file = new File(app.getCacheDir(), "page.mp3");
        // text/html is on the refused list, and the test expects this page to be refused after
        // DOWNLOADING, with no file left behind.
        app.startService(request(server.url("/page.html"), file).putStringArrayListExtra(
                FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES, new ArrayList<>(Arrays.asList("text/html"))));
        host.settle();
        assertEquals(Arrays.asList("DOWNLOADING", "ERROR"), events());
        assertFalse(file.exists());

        heard.clear();
        // Without a target path the error comes before any DOWNLOADING broadcast.
        app.startService(request(server.url("/track.mp3"), null));
        host.settle();
        assertEquals(Arrays.asList("ERROR"), events());
        assertEquals("Invalid download parameters", heard.get(0).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void anOlderCancelIsIgnoredAndANewerOneCancels() throws Exception {
        String url = server.url("/slow.mp3");
        File file = new File(app.getCacheDir(), "slow.mp3");
        // The download carries timestamp 200, which each cancel below is compared against.
        app.startService(request(url, file).putExtra(FileDownloader.EXTRA_TIMESTAMP, 200L));
        // Delivers the start without idling the service's worker looper, which settle would do.
        host.startServices();
        Intent cancel = new Intent(FileDownloader.ACTION_CANCEL, null, app, FileDownloader.class)
                .putExtra(FileDownloader.EXTRA_FROM_URI, url);
        // Waits until the download has begun and created its file, so the cancels meet a running
        // download.
        host.awaitWhileWorking(() -> events().contains("DOWNLOADING") && file.exists());
        // 100 is older than the download's 200, so this cancel is ignored.
        app.startService(new Intent(cancel).putExtra(FileDownloader.EXTRA_TIMESTAMP, 100L));
        host.startServices();
        assertFalse(events().contains("CANCELLED"));

        // 300 is newer than 200, so this cancel takes effect.
        app.startService(new Intent(cancel).putExtra(FileDownloader.EXTRA_TIMESTAMP, 300L));
        host.startServices();
        assertTrue(events().contains("CANCELLED"));
        // Counting down the server's release latch lets the held download go on, so the worker can
        // end.
        server.release.countDown();
        // the cancelled download's worker deletes the partial file when it ends, after the service stopped
        host.await(() -> !file.exists());
        // A cancelled download ends with neither DOWNLOADED nor ERROR.
        assertFalse(events().contains("DOWNLOADED"));
        assertFalse(events().contains("ERROR"));
    }
}
