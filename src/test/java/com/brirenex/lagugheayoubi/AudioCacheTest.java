/*
 * End-to-end Robolectric tests that drive AudioCacheService through intents and its binder,
 * against a local TrackServer. Its /slow.mp3 is held until server.release is counted down. setUp
 * reports storage as mounted and records every cache broadcast in arrival order, and events()
 * turns these into names so the tests can assert order. Host starts queued services and runs the
 * main looper; settle, await and awaitWhileWorking differ in how long they let it run.
 */
package com.brirenex.lagugheayoubi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The audio cache's jobs through AudioCacheService, its binder and the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Every action and broadcast name is built from this prefix; events() strips it together with
     * "broadcast.".
     */
    static final String PREFIX = "com.brirenex.lagugheayoubi.AudioCache.";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private TrackServer server;
    private List<Intent> heard;

    @Before
    public void setUp() throws Exception {
        // This makes StorageUtils.isStorageAvailable report the cache folder's storage as
        // writable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new TrackServer();
        List<String> actions = new ArrayList<>();
        for (String event : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "CANCELLED",
                "STATUS_CHANGE", "SAVED", "LOADED", "ERROR"}) {
            actions.add(PREFIX + "broadcast." + event);
        }
        // heard fills as broadcasts arrive and keeps their order; tests clear it to look only at
        // later events.
        heard = host.record(actions.toArray(new String[0]));
    }

    @After
    public void tearDown() {
        host.close();
        server.close();
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (Intent intent : heard) {
            // For example, PREFIX + "broadcast.DELETED" becomes "DELETED", while a STATUS_CHANGE
            // is replaced by its EXTRA_STATUS value, such as "QUEUED".
            String event = intent.getAction().substring(PREFIX.length() + "broadcast.".length());
            names.add(event.equals("STATUS_CHANGE") ? intent.getStringExtra(AudioCacheService.EXTRA_STATUS) : event);
        }
        return names;
    }

    /**
     * Sends an explicit intent carrying the key as FileDownloader.EXTRA_FROM_URI, then lets Host
     * run the started service; the key is null for ACTION_START.
     */
    private void command(String action, String key) throws Exception {
        app.startService(new Intent(action, null, app, AudioCacheService.class)
                .putExtra(FileDownloader.EXTRA_FROM_URI, key));
        host.startServices();
    }

    /**
     * The cast holds only because AudioCacheService's onBind returns a ServiceBinder of itself.
     */
    private AudioCacheService cache() {
        @SuppressWarnings("unchecked")
        ServiceBinder<AudioCacheService> binder =
                (ServiceBinder<AudioCacheService>) host.service(AudioCacheService.class).onBind(new Intent());
        return binder.getService();
    }

    /** Lets the main thread run until the event is heard, while a download may be held back. */
    private void until(String event) throws Exception {
        host.awaitWhileWorking(() -> events().contains(event));
    }

    @Test
    public void playerScreenDownloadsTheCurrentTrack() throws Exception {
        Playlist playlist = new Playlist("Audioplayer_1595941073_224dbc25a2", "Saved");
        AudioItem item = new AudioItem();
        item.title = "Served";
        // The track points at /slow.mp3, so its download stays in DOWNLOADING until the release
        // below.
        item.url = server.url("/slow.mp3");
        playlist.tracks.add(item);
        // The playlist file is written before the screen opens.
        new Playlist.PlaylistLoader(playlist).write(app, "Audioplayer_1595941073_224dbc25a2.playlist");
        PlayerActivity screen = ScreenTest.open(host, 0);
        ScreenTest.tap(screen, 0);
        // Tapping track 0 and then the download menu item starts the download of that track.
        shadowOf(screen).clickMenuItem(R.id.download);
        until("DOWNLOADING");
        AudioCacheService service = host.service(AudioCacheService.class);
        // While the download runs, the service is in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());

        server.release.countDown();
        host.await(() -> events().contains("DOWNLOADED"));
        // DOWNLOADING and DOWNLOADED each appear twice: once as a STATUS_CHANGE's status and once
        // as their own broadcast.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADING", "DOWNLOADED", "DOWNLOADED"), events());
        File file = new File(cache().getCachedPath(item.url));
        assertEquals(cache().getCacheDirectory(), file.getParent());
        assertArrayEquals(TrackServer.TRACK, Files.readAllBytes(file.toPath()));
        // A download started from the player screen pins its item.
        assertTrue(cache().getCacheItem(item.url).pinned);
        assertTrue(shadowOf(service).isForegroundStopped());

        // Asking again for a cached url only reports ALREADY_IN_CACHE and does not bring the
        // service back to the foreground.
        command(AudioCacheService.ACTION_DOWNLOAD, item.url);
        assertEquals("ALREADY_IN_CACHE", events().get(events().size() - 1));
        assertTrue(shadowOf(service).isForegroundStopped());

        // a failed download's error names the track and carries the downloader's message
        String missing = server.url("/missing.mp3");
        command(AudioCacheService.ACTION_DOWNLOAD, missing);
        host.await(() -> events().contains("ERROR"));
        Intent error = heard.get(heard.size() - 1);
        assertEquals(missing, error.getStringExtra(AudioCacheService.EXTRA_FILE));
        // The error message has the form "HTTP 404 for " followed by the url.
        assertEquals("HTTP 404 for " + missing, error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void cancelAndDelete() throws Exception {
        String slow = server.url("/slow.mp3");
        command(AudioCacheService.ACTION_DOWNLOAD, slow);
        until("DOWNLOADING");
        File partial = new File(cache().getCachedPath(slow));
        // Waiting for the partial file makes sure the cancel hits a download that is already
        // writing.
        host.awaitWhileWorking(partial::exists);
        cache().cancelDownload(slow);
        // This runs whatever the cancel started; the release then lets the held worker finish.
        host.startServices();
        server.release.countDown();
        // the cancelled download's worker deletes the partial file when it ends, after the service stopped
        host.await(() -> !partial.exists());
        // A cancelled item stays in the cache with CANCELLED status.
        assertEquals(CacheItem.Status.CANCELLED, cache().getCacheItem(slow).status);
        assertTrue(shadowOf(host.service(AudioCacheService.class)).isForegroundStopped());

        String track = server.url("/track.mp3");
        command(AudioCacheService.ACTION_DOWNLOAD, track);
        // /track.mp3 is not held, so settling lets the download complete.
        host.settle();
        File file = new File(cache().getCachedPath(track));
        assertTrue(file.exists());
        command(AudioCacheService.ACTION_DELETE, track);
        host.await(() -> events().contains("DELETED"));
        assertFalse(file.exists());
        CacheItem item = cache().getCacheItem(track);
        // Deleting keeps the item but resets it to READY and unpins it.
        assertEquals(CacheItem.Status.READY, item.status);
        assertFalse(item.pinned);

        // a deletion that ends after the service is destroyed
        command(AudioCacheService.ACTION_DOWNLOAD, track);
        host.settle();
        heard.clear();
        AudioCacheService service = cache();
        // true means the deletion was started; destroying the service straight after must still
        // lead to DELETED and a removed file.
        assertTrue(service.deleteCache(track));
        service.onDestroy();
        host.await(() -> events().contains("DELETED"));
        assertFalse(file.exists());
    }

    @Test
    public void savesAndLoadsCacheFiles() throws Exception {
        // ACTION_START with no key only starts the service, so the binder can be used.
        command(AudioCacheService.ACTION_START, null);
        AudioCacheService service = cache();
        service.selectCache("one.cache");
        host.settle();
        // no such file yet: the load reports an error and the new cache stays empty
        assertEquals(Arrays.asList("ERROR"), events());
        service.setItemState("http://localhost:8080/a.mp3", 5, CacheItem.Status.READY);
        service.setItemPinned("http://localhost:8080/a.mp3", true);

        // With ONLY_IF_CHANGED the first save runs, because of the changes above, and the
        // identical second one broadcasts no SAVED.
        app.startService(new Intent("com.brirenex.lagugheayoubi.AudioCache.action.SAVE_CACHE", null, app,
                AudioCacheService.class).putExtra("com.brirenex.lagugheayoubi.extra.ONLY_IF_CHANGED", true));
        host.settle();
        assertEquals("SAVED", events().get(events().size() - 1));
        AudioCacheMap saved = CacheFileService.readCache(app, "one.cache");
        assertEquals(5, saved.getItem("http://localhost:8080/a.mp3").priority);
        heard.clear();
        app.startService(new Intent("com.brirenex.lagugheayoubi.AudioCache.action.SAVE_CACHE", null, app,
                AudioCacheService.class).putExtra("com.brirenex.lagugheayoubi.extra.ONLY_IF_CHANGED", true));
        host.settle();
        assertFalse(events().contains("SAVED"));

        // a change made while a save runs still counts as unsaved when that save ends
        service.onStartCommand(new Intent("com.brirenex.lagugheayoubi.AudioCache.action.SAVE_CACHE"), 0, 0);
        Thread.sleep(2);
        service.setItemState("http://localhost:8080/c.mp3", 1, CacheItem.Status.READY);
        host.settle();
        heard.clear();
        app.startService(new Intent("com.brirenex.lagugheayoubi.AudioCache.action.SAVE_CACHE", null, app,
                AudioCacheService.class).putExtra("com.brirenex.lagugheayoubi.extra.ONLY_IF_CHANGED", true));
        host.settle();
        assertTrue(events().contains("SAVED"));

        // Loading the saved file brings back the priority 5 and the pin.
        app.startService(new Intent("com.brirenex.lagugheayoubi.AudioCache.action.LOAD_CACHE", null, app,
                AudioCacheService.class).putExtra("com.brirenex.lagugheayoubi.extra.FILENAME", "one.cache"));
        host.settle();
        assertEquals("LOADED", events().get(events().size() - 1));
        assertEquals(5, service.getCacheItem("http://localhost:8080/a.mp3").priority);
        assertTrue(service.getCacheItem("http://localhost:8080/a.mp3").pinned);

        AudioCacheMap other = new AudioCacheMap(10, null);
        other.setState("http://localhost:8080/b.mp3", 2, CacheItem.Status.READY);
        CacheFileService.writeCache(app, "two.cache", other);
        // Items from two.cache join the current ones, and the file is deleted afterwards, which is
        // why the test awaits its removal.
        service.mergeAndDeleteCache("two.cache");
        host.settle();
        assertTrue(service.isCached("http://localhost:8080/b.mp3"));
        assertTrue(service.isCached("http://localhost:8080/a.mp3"));
        host.await(() -> !app.getFileStreamPath("two.cache").exists());

        // Merging a missing file twice: after the first merge has settled, the second one leaves
        // no started service behind.
        service.mergeAndDeleteCache("missing.cache");
        host.settle();
        service.mergeAndDeleteCache("missing.cache");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aDownloadForAnotherCacheFileIsWrittenThere() throws Exception {
        command(AudioCacheService.ACTION_START, null);
        cache().selectCache("first.cache");
        host.settle();
        String slow = server.url("/slow.mp3");
        command(AudioCacheService.ACTION_DOWNLOAD, slow);
        until("DOWNLOADING");
        // The cache file is switched while the first download is still held.
        cache().selectCache("second.cache");
        host.startServices();
        server.release.countDown();
        host.await(() -> events().contains("DOWNLOADED"));
        // The finished download is not in the current cache; it is recorded as DOWNLOADED and
        // pinned in first.cache, where it started.
        assertFalse(cache().isCached(slow));
        CacheItem item = CacheFileService.readCache(app, "first.cache").getItem(slow);
        assertEquals(CacheItem.Status.DOWNLOADED, item.status);
        assertTrue(item.pinned);
        assertTrue(shadowOf(host.service(AudioCacheService.class)).isForegroundStopped());
    }
}
