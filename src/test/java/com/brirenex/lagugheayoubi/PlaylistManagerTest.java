/*
 * Runs one set of tests against every playlist service class named in VARIANTS, each an
 * IntentService loaded by name and reached only through reflection and intents. The variants use
 * their own action and extra strings, so setUp builds a load intent with the class's static
 * factory and takes from it the prefixes the other intents and assertions use. method() picks
 * static helpers by signature rather than by name. Each test queues intents with run or runGroups,
 * lets the worker handle them, then checks the last local broadcast, the stored status and the
 * class's current playlist, which setUp and tearDown reset to null.
 */
package com.brirenex.lagugheayoubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each job of a playlist service, run in every variant through the service as Android starts it:
 * intents in, local broadcasts and the stored status read back.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Simple names of the classes under test; each becomes one parameterized run, labelled with
     * that name.
     */
    static final String[] VARIANTS = {
        "PlaylistManager", "AudioplayerPlaylistManager",
        "Audioplayer_1595939843_ce80a7cf2b_PlaylistManager", "Audioplayer_1595940116_68512e03c7_PlaylistManager",
        "Audioplayer_1595941132_6ef7493ff6_PlaylistManager", "Audioplayer_1595941201_a9a26fae95_PlaylistManager",
        "Audioplayer_1595941265_31d41e028b_PlaylistManager", "Audioplayer_1595941329_2f0729eb0d_PlaylistManager",
        "Audioplayer_1595941410_6fe040367c_PlaylistManager", "Audioplayer_1595941484_393128313a_PlaylistManager",
        "Audioplayer_1595941544_dc02963189_PlaylistManager", "Audioplayer_1595941600_e5e24edc59_PlaylistManager",
        "Audioplayer_1595941657_e3a3eb0bae_PlaylistManager", "Audioplayer_1595941712_6a4e91696a_PlaylistManager",
        "Audioplayer_1595941768_2bd9115c9c_PlaylistManager", "Audioplayer_1595941825_6d5dde4610_PlaylistManager",
        "Audioplayer_1595941890_193f161b14_PlaylistManager", "Audioplayer_1595941948_93b0b884b1_PlaylistManager",
        "Audioplayer_1595942006_71ae8cc415_PlaylistManager",
    };

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> variants() {
        List<Object[]> result = new ArrayList<>();
        for (String name : VARIANTS) {
            result.add(new Object[] {name});
        }
        return result;
    }

    private final Class<? extends IntentService> type;
    private Application app;
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Set per variant in setUp: an action of P + "action.LOAD" gives P, and an extra key E +
     * "FILENAME" gives E.
     */
    private String actionPrefix;
    private String extraPrefix;

    public PlaylistManagerTest(String name) throws ClassNotFoundException {
        type = Class.forName("com.brirenex.lagugheayoubi." + name).asSubclass(IntentService.class);
    }

    /**
     * Returns the first static method with exactly these return and parameter types; a boolean
     * return must also be named isExpanding. If none matches, the test fails with an
     * AssertionError.
     */
    private Method method(Class<?> returns, Class<?>... params) {
        for (Method m : type.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == returns
                    && Arrays.equals(m.getParameterTypes(), params)
                    && (returns != boolean.class || m.getName().equals("isExpanding"))) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new AssertionError(type.getSimpleName() + " has no static " + returns.getSimpleName());
    }

    private Intent loadIntent(String filename) throws Exception {
        // The static taking (Context, String) builds the variant's load intent for a file name.
        return (Intent) method(Intent.class, Context.class, String.class).invoke(null, app, filename);
    }

    private PlaylistStatus status() throws Exception {
        // The parameter must be exactly ContextWrapper for method() to match, so the application
        // is wrapped.
        return (PlaylistStatus) method(PlaylistStatus.class, ContextWrapper.class).invoke(null, new ContextWrapper(app));
    }

    private Playlist current() throws Exception {
        // The static with no arguments returning Playlist gives the current playlist, and the void
        // static taking a Playlist sets it.
        return (Playlist) method(Playlist.class).invoke(null);
    }

    private void setCurrent(Playlist playlist) throws Exception {
        method(void.class, Playlist.class).invoke(null, playlist);
    }

    private Intent intent(String action) {
        return new Intent(actionPrefix + "action." + action, null, app, type);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The file name does not matter here; the intent is only read for its action and its extra
        // keys.
        Intent load = loadIntent("x");
        // Strips the trailing "action.LOAD", so the load action must end with that text.
        actionPrefix = load.getAction().substring(0, load.getAction().length() - "action.LOAD".length());
        for (String key : load.getExtras().keySet()) {
            // The key ending in FILENAME gives the extra prefix; if several keys match, the last
            // one seen wins.
            if (key.endsWith("FILENAME")) {
                extraPrefix = key.substring(0, key.length() - "FILENAME".length());
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String event : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            // Only these five events under the derived prefix are recorded.
            filter.addAction(actionPrefix + "broadcast." + event);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // The current playlist is static and outlives the service, so it is cleared before and
        // after each test.
        setCurrent(null);
    }

    @After
    public void tearDown() throws Exception {
        setCurrent(null);
    }

    /**
     * Runs each group of intents through one service instance, as Android delivers them: a group
     * is queued while the worker waits, and handled before the next group is sent.
     */
    private void run(Intent... intents) throws Exception {
        runGroups(intents);
    }

    private void runGroups(Intent[]... groups) throws Exception {
        // One service serves every group, and starts go straight to onStartCommand instead of
        // through Host.
        ServiceController<? extends IntentService> controller = Robolectric.buildService(type).create();
        IntentService service = controller.get();
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        int id = 1;
        for (Intent[] group : groups) {
            // Pausing the worker queues the whole group before any intent is handled, so a CANCEL
            // in the same group finds the earlier job still waiting.
            shadowOf(worker).pause();
            for (Intent intent : group) {
                service.onStartCommand(intent, 0, id++);
            }
            shadowOf(worker).unPause();
            // Idling the worker handles every queued intent; idling the main looper then delivers
            // the local broadcasts they sent.
            shadowOf(worker).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Destroying the service ends its worker, while the static playlist and the stored status
        // remain.
        controller.destroy();
    }

    private Intent last() {
        assertFalse("no broadcast", broadcasts.isEmpty());
        return broadcasts.get(broadcasts.size() - 1);
    }

    private void assertEvent(String event, PlaylistStatus status) {
        Intent last = last();
        assertEquals(actionPrefix + "broadcast." + event, last.getAction());
        if (status != null) {
            assertEquals(status.name(), last.getStringExtra(extraPrefix + "STATUS"));
        }
    }

    /**
     * Builds a one-track playlist with every field set, so tests can see which fields survive
     * saving, loading and expanding.
     */
    static Playlist sample(String id) {
        Playlist playlist = new Playlist(id, "Sample");
        playlist.author = "Author";
        playlist.artwork = "http://localhost:8080/art.png";
        playlist.description = "Described";
        playlist.category = "Category";
        AudioItem item = new AudioItem();
        item.title = "One";
        item.url = "http://localhost:8080/one.mp3";
        item.description = "first";
        item.type = "file";
        item.imageUrl = playlist.artwork;
        playlist.tracks.add(item);
        return playlist;
    }

    private void writeRaw(String filename, String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void loadsASavedPlaylist() throws Exception {
        // Writes the playlist into the app's file under that name; the load below passes no max
        // age.
        new Playlist.PlaylistLoader(sample("saved-id")).write(app, "saved.json");
        run(loadIntent("saved.json"));
        // FRESH is the stored status after a successful load; this broadcast's status extra is not
        // checked.
        assertEquals(PlaylistStatus.FRESH, status());
        assertEvent("PLAYLIST_LOADED", null);
        assertEquals("saved-id", last().getStringExtra(extraPrefix + "PLAYLIST_ID"));
        assertEquals("saved-id", current().id);
        assertEquals("One", current().tracks.get(0).title);
    }

    @Test
    public void loadReportsWhyNothingWasLoaded() throws Exception {
        // A missing file gives NOT_FOUND, reported as PLAYLIST_NOT_LOADED and not as ERROR.
        run(loadIntent("missing.json"));
        assertEquals(PlaylistStatus.NOT_FOUND, status());
        assertEvent("PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND);

        // Text that is not valid JSON gives ERROR_LOADING.
        writeRaw("damaged.json", "{not a playlist");
        run(loadIntent("damaged.json"));
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
        assertEvent("PLAYLIST_NOT_LOADED", PlaylistStatus.ERROR_LOADING);

        new Playlist.PlaylistLoader(sample("old")).write(app, "old.json");
        // After 5 ms the file is older than the 1 ms max age, so it is STALE and no current
        // playlist is set.
        Thread.sleep(5);
        run(loadIntent("old.json").putExtra(extraPrefix + "MAX_AGE_MILLISECS", 1L));
        assertEquals(PlaylistStatus.STALE, status());
        assertEvent("PLAYLIST_NOT_LOADED", PlaylistStatus.STALE);
        assertNull(current());

        // An empty file name is reported as ERROR rather than PLAYLIST_NOT_LOADED, still with
        // status ERROR_LOADING.
        run(loadIntent(""));
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
        assertEvent("ERROR", PlaylistStatus.ERROR_LOADING);
    }

    @Test
    public void ageIsCheckedAtItsEdges() throws Exception {
        // a timestamp an hour ahead is a negative age: stale under a day's max age
        writeRaw("future.json", "{\"timestamp\":" + (System.currentTimeMillis() + 3600000L)
                + ",\"id\":\"f\",\"name\":\"F\",\"tracks\":[]}");
        // 86400000 ms is a day, and the timestamp is 3600000 ms ahead, which gives an age of
        // -3600000.
        run(loadIntent("future.json").putExtra(extraPrefix + "MAX_AGE_MILLISECS", 86400000L));
        assertEquals(PlaylistStatus.STALE, status());
        // a zero max age takes a file of any age
        writeRaw("ancient.json", "{\"timestamp\":1000,\"id\":\"a\",\"name\":\"A\",\"tracks\":[]}");
        run(loadIntent("ancient.json"));
        assertEquals(PlaylistStatus.FRESH, status());
        // The accepted file also replaced the current playlist.
        assertEquals("a", current().id);
    }

    private Intent expandIntent(String filename, boolean save) {
        // The four array resources give one entry per track; the file name and the save flag
        // decide whether the result is written.
        return intent("EXPAND")
                .putExtra(extraPrefix + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(extraPrefix + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(extraPrefix + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(extraPrefix + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(extraPrefix + "FILENAME", filename)
                .putExtra(extraPrefix + "SAVE_AFTER_EXPANDING", save);
    }

    @Test
    public void expandsFromTheArraysAndSaves() throws Exception {
        setCurrent(sample("base"));
        // The player starts on the base playlist, so the test can check that expanding hands it
        // the new one.
        AudioService.play(app, current(), 0);
        run(expandIntent("expanded.json", true));
        String[] files = app.getResources().getStringArray(R.array.playlist_files);
        Playlist expanded = current();
        // the player now plays from the expanded playlist
        assertSame(expanded, AudioService.getPlaylist());
        // Identity and metadata are kept from the base playlist, while the tracks come from the
        // arrays: one per file, the last taking its title, description and type from the matching
        // entries.
        assertEquals("base", expanded.id);
        assertEquals("Author", expanded.author);
        assertEquals("Category", expanded.category);
        assertEquals(files.length, expanded.tracks.size());
        AudioItem last = expanded.tracks.get(files.length - 1);
        assertEquals(files[files.length - 1], last.url);
        assertEquals("Live Stream", last.title);
        assertEquals("A placeholder live stream", last.description);
        assertEquals("stream", last.type);
        // Saving after expanding leaves SAVED as the final status and PLAYLIST_SAVED as the last
        // broadcast, with PLAYLIST_EXPANDED somewhere before it.
        assertEquals(PlaylistStatus.SAVED, status());
        boolean expandedEvent = false;
        for (Intent b : broadcasts) {
            expandedEvent |= b.getAction().endsWith("broadcast.PLAYLIST_EXPANDED");
        }
        assertTrue(expandedEvent);
        assertEvent("PLAYLIST_SAVED", null);

        // A fresh loader reads the file back to check that the saved copy holds every expanded
        // track.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.open(app, "expanded.json");
        assertEquals(files.length, loader.read(app).tracks.size());
    }

    @Test
    public void expandWithoutAPlaylistFails() throws Exception {
        // setUp left the current playlist null, so the expand has nothing to extend.
        run(expandIntent("x.json", false));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
        assertEvent("ERROR", PlaylistStatus.ERROR_EXPANDING);
    }

    @Test
    public void savesTheCurrentPlaylist() throws Exception {
        setCurrent(sample("to-save"));
        run(intent("SAVE").putExtra(extraPrefix + "FILENAME", "saved2.json"));
        assertEquals(PlaylistStatus.SAVED, status());
        assertEvent("PLAYLIST_SAVED", null);
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.open(app, "saved2.json");
        assertEquals("to-save", loader.read(app).id);

        // An empty file name fails, and so does a null current playlist with a valid name; both
        // give ERROR_SAVING.
        run(intent("SAVE").putExtra(extraPrefix + "FILENAME", ""));
        assertEquals(PlaylistStatus.ERROR_SAVING, status());
        setCurrent(null);
        run(intent("SAVE").putExtra(extraPrefix + "FILENAME", "saved3.json"));
        assertEquals(PlaylistStatus.ERROR_SAVING, status());
        assertEvent("ERROR", PlaylistStatus.ERROR_SAVING);
    }

    @Test
    public void cancelEndsAWaitingLoadOrExpand() throws Exception {
        new Playlist.PlaylistLoader(sample("c")).write(app, "c.json");
        // Both intents share one group, so CANCEL is queued while the load is still waiting; the
        // load ends as CANCELLED_LOADING and sets no playlist.
        run(loadIntent("c.json"), intent("CANCEL"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
        assertNull(current());

        // an expand waiting behind another one in the same service
        setCurrent(sample("base"));
        // The first group runs one expand to its end; the second queues another expand with a
        // CANCEL behind it, and only that one is cancelled.
        runGroups(new Intent[] {expandIntent("", false)}, new Intent[] {expandIntent("", false), intent("CANCEL")});
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());

        // a lone expand, cancelled before it starts, ends cancelled with one error
        broadcasts.clear();
        run(expandIntent("", false), intent("CANCEL"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        // Exactly one broadcast is expected, because the cancelled expand sends only its ERROR.
        assertEquals(1, broadcasts.size());
        assertEvent("ERROR", PlaylistStatus.CANCELLED_EXPANDING);
    }

    @Test
    public void statusIsKeptWithoutTheService() throws Exception {
        setCurrent(sample("base"));
        run(expandIntent("", false));
        // the service is destroyed; the status is read from shared preferences
        assertEquals(PlaylistStatus.EXPANDED, status());
        // The isExpanding static reads false once the service is gone.
        assertFalse((Boolean) method(boolean.class, ContextWrapper.class).invoke(null, new ContextWrapper(app)));
    }
}
