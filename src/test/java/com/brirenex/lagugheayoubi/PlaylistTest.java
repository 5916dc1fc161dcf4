/*
 * Exercises Playlist's loader and expander and AudioService under Robolectric, all against the
 * app's private files. Each test builds or expands a sample playlist from
 * PlaylistManagerTest.sample and asserts on what comes back: fields surviving a write and read,
 * null results from damaged or cancelled loads, index pairing of unequal arrays, and the player's
 * state after the service's start commands. The service test idles the main looper before checking
 * the player, so work queued by the start command has run.
 */
package com.brirenex.lagugheayoubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The playlist file and expander rules, and AudioService. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * One Application is the Context for every read and write, so a file written earlier in a test
     * is the one opened later.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void writeAndOpenKeepEveryField() throws Exception {
        Playlist playlist = PlaylistManagerTest.sample("round");
        // Taken before the write, so the timestamp that open reports must be no earlier than this.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistLoader(playlist).write(app, "round.json");
        // The reading loader starts empty; open must run before read.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.open(app, "round.json");
        assertTrue(loader.timestamp >= before);
        Playlist read = loader.read(app);
        assertEquals("round", read.id);
        assertEquals("Sample", read.name);
        assertEquals("Author", read.author);
        assertEquals("http://localhost:8080/art.png", read.artwork);
        assertEquals("Described", read.description);
        assertEquals("Category", read.category);
        // Only the first track is compared, including the imageUrl it was given.
        AudioItem item = read.tracks.get(0);
        assertEquals("One", item.title);
        assertEquals("http://localhost:8080/one.mp3", item.url);
        assertEquals("first", item.description);
        assertEquals("file", item.type);
        assertEquals("http://localhost:8080/art.png", item.imageUrl);
    }

    @Test
    public void damagedOrCancelledFilesGiveNoPlaylist() throws Exception {
        // Opening for output with mode 0 and closing at once leaves an empty file, the damaged
        // input here.
        app.openFileOutput("bad.json", 0).close();
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        try {
            loader.open(app, "bad.json");
            // Reached only if open accepted the empty file instead of throwing IOException.
            throw new AssertionError("a damaged file opened");
        } catch (IOException expected) {
            assertTrue(loader.hasFailed());
        }
        // After a failed open, read is expected to give null rather than throw.
        assertNull(loader.read(app));

        new Playlist.PlaylistLoader(PlaylistManagerTest.sample("c")).write(app, "c.json");
        Playlist.PlaylistLoader cancelled = new Playlist.PlaylistLoader();
        // The state is set before open, so open must keep an existing CANCELLED state even though
        // the file itself is valid.
        cancelled.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        cancelled.open(app, "c.json");
        assertTrue(cancelled.isCancelled());
        assertNull(cancelled.read(app));
    }

    @Test
    public void expanderPairsUnequalArraysByIndex() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "name");
        expander.artwork = "art";
        // Urls come first and set the count: two urls give two tracks, track 0 takes title "A",
        // track 1 has no title because the titles array ends at index 1, and the empty third array
        // leaves track 0's type null. The expander's artwork becomes every track's imageUrl.
        Playlist built = expander.addTracks(new String[] {"a", "b"}, new String[] {"A"},
                new String[] {}, null).build();
        assertEquals(2, built.tracks.size());
        assertEquals("A", built.tracks.get(0).title);
        assertEquals("b", built.tracks.get(1).url);
        assertNull(built.tracks.get(1).title);
        assertNull(built.tracks.get(0).type);
        assertEquals("art", built.tracks.get(1).imageUrl);

        Playlist.PlaylistExpander cancelled = new Playlist.PlaylistExpander("id", "name");
        // addTracks without build leaves the expander pending; after cancel, build gives null and
        // it is no longer running.
        cancelled.addTracks(new String[] {"a"}, null, null, null);
        assertTrue(cancelled.isPending());
        cancelled.cancel();
        assertNull(cancelled.build());
        assertFalse(cancelled.isRunning());
    }

    @Test
    public void audioServicePlaysPausesAndFollowsItsPlaylist() {
        Playlist playlist = PlaylistManagerTest.sample("playing");
        // The shadow player needs media info registered for a source before it can play it; here a
        // 60000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playlist.tracks.get(0).url),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // play only starts a service Intent; the test takes it from the shadow app and delivers it
        // to a service it builds itself.
        AudioService.play(app, playlist, 0);
        Intent play = shadowOf(app).getNextStartedService();
        AudioService service = Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.player.isPlaying());

        // togglePause also goes out as a started Intent, which is delivered by hand to pause.
        AudioService.togglePause(app);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertFalse(service.player.isPlaying());
        // A bare ACTION_PAUSE Intent resumes the paused player, so the action toggles rather than
        // only pausing.
        service.onStartCommand(new Intent(AudioService.ACTION_PAUSE), 0, 3);
        assertTrue(service.player.isPlaying());

        Playlist other = PlaylistManagerTest.sample("other");
        // A loaded playlist with a different id is ignored; one with the playing id replaces the
        // held object, checked by identity.
        AudioService.onPlaylistLoaded(other);
        assertSame(playlist, AudioService.getPlaylist());
        Playlist copy = PlaylistManagerTest.sample("playing");
        AudioService.onPlaylistLoaded(copy);
        assertSame(copy, AudioService.getPlaylist());
    }
}
