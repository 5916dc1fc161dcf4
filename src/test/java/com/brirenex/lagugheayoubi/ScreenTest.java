/*
 * Drives each player screen the way a user would: the launcher MainActivity starts, a grid cell is
 * clicked, and the PlayerActivity it launches runs under a Host that also tracks services and
 * waits for background work. savePlaylist writes a three-track playlist named after the screen
 * class, with shadow tags and media info for the one real file, so a tagged file, a stream and a
 * missing file can be told apart. Every test chains the same steps: open, tap a row, request track
 * info, then check the dialog, toast, notification or service. The static helpers take a Host so
 * ScreensTest can reuse them with its own.
 */
package com.brirenex.lagugheayoubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A player screen's jobs, opened from the launcher as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * One Host per test instance; it starts the activities and services and is closed after each
     * test.
     */
    final Host host = new Host();
    /**
     * Path of the tagged file saved in setUp, which the info dialog's Location line must show.
     */
    String song;

    /** A saved playlist for the screen: a tagged file, a stream and a file that is not there. */
    static String savePlaylist(Class<?> screen) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Three bytes make the file exist on disk; its contents are never read as audio, since the
        // shadow retriever and player answer from what is registered for the path.
        File song = new File(app.getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Artist, album and duration are keyed by the file's DataSource; gone.mp3 gets nothing and
        // is never created.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.getPath()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.getPath()),
                MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Playlist playlist = new Playlist(screen.getSimpleName(), "Saved");
        // Row order becomes list order: position 0 the tagged file, 1 the stream, 2 the missing
        // file.
        String[][] tracks = {{"Song", song.getPath(), "file"}, {"Radio", "http://localhost:8080/live", "stream"},
                {"Gone", new File(app.getFilesDir(), "gone.mp3").getPath(), "file"}};
        for (String[] t : tracks) {
            AudioItem item = new AudioItem();
            item.title = t[0];
            item.url = t[1];
            item.type = t[2];
            playlist.tracks.add(item);
        }
        // The file name comes from the screen class's simple name, so each screen finds only the
        // playlist saved for it.
        new Playlist.PlaylistLoader(playlist).write(app, screen.getSimpleName() + ".playlist");
        return song.getPath();
    }

    PlayerActivity open(int cell) throws Exception {
        return open(host, cell);
    }

    /** Opens the screen from the launcher's grid. */
    static PlayerActivity open(Host host, int cell) throws Exception {
        // The launcher is started through the host, so closing the host later ends it too.
        Activity launcher = host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RecyclerView grid = launcher.findViewById(R.id.grid);
        // A RecyclerView makes no view holders until it is laid out; scrolling to the cell and
        // then measuring and laying out at 320 by 480 makes the holder for that cell exist before
        // it is looked up and clicked.
        grid.scrollToPosition(cell);
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 480);
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        // The click only records an Intent on the shadow launcher; the host then starts the screen
        // from it.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        PlayerActivity screen = (PlayerActivity) host.start(intent);
        // Settling lets the screen finish its start-up work, so its track list is already filled
        // when the caller reads it.
        host.settle();
        return screen;
    }

    static void tap(PlayerActivity screen, int position) {
        ListView list = screen.findViewById(R.id.tracks);
        // The position is passed as both position and row id, so the item listener sees the same
        // index whichever it uses.
        list.performItemClick(list, position, position);
    }

    void trackInfo(PlayerActivity screen) throws Exception {
        trackInfo(host, screen);
    }

    /** The menu's Track info, until the info dialog or the toast shows. */
    static void trackInfo(Host host, PlayerActivity screen) throws Exception {
        // Counted before the click, so only a toast from this request ends the wait.
        final int toasts = ShadowToast.shownToastCount();
        shadowOf(screen).clickMenuItem(R.id.track_info);
        // The progress dialog must show at once, before the lookup has finished.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The wait ends when a new toast appears or an info dialog replaces the progress dialog;
        // when a lookup fails the progress dialog stays latest, so the toast count is then the
        // only way out.
        host.await(() -> ShadowToast.shownToastCount() > toasts
                || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts with the first screen's playlist on disk; tests for other cells save
        // their own as well.
        song = savePlaylist(Audioplayer_1595941073_224dbc25a2.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void opensFromTheLauncherWithItsTracks() throws Exception {
        PlayerActivity screen = open(0);
        // Cell 0 opens this class, titled "Player One", and its list shows all three saved tracks
        // by title.
        assertEquals(Audioplayer_1595941073_224dbc25a2.class, screen.getClass());
        assertEquals("Player One", screen.getTitle().toString());
        ListView list = screen.findViewById(R.id.tracks);
        assertEquals(3, list.getCount());
        assertEquals("Song", list.getItemAtPosition(0));
    }

    @Test
    public void withNoSavedPlaylistTheArraysAreExpandedAndSaved() throws Exception {
        // The screen in cell 1 reads this file; with it gone the screen falls back on its own
        // arrays, giving four tracks with "Live Stream" last, and writes the file and a SAVED
        // status.
        RuntimeEnvironment.getApplication().deleteFile("AudioPlayerActivity.playlist");
        PlayerActivity screen = open(1);
        ListView list = screen.findViewById(R.id.tracks);
        assertEquals(4, list.getCount());
        assertEquals("Live Stream", list.getItemAtPosition(3));
        assertTrue(new File(screen.getFilesDir(), "AudioPlayerActivity.playlist").exists());
        assertEquals(PlaylistStatus.SAVED,
                Audioplayer_1595941600_e5e24edc59_PlaylistManager.getStatus(screen));
    }

    @Test
    public void tapPlaysTheTrack() throws Exception {
        PlayerActivity screen = open(0);
        tap(screen, 0);
        host.settle();
        // The tap starts AudioService through the host; the now-playing title and the screen's
        // currentItem both follow the tapped row.
        assertTrue(host.service(AudioService.class).player.isPlaying());
        assertEquals("Song", ((TextView) screen.findViewById(R.id.now_playing_title)).getText().toString());
        assertEquals("Song", screen.currentItem.title);
    }

    @Test
    public void trackInfoShowsTagsAndLocation() throws Exception {
        PlayerActivity screen = open(0);
        tap(screen, 0);
        // Row 0 is the tagged file, so the dialog carries its artist, album and path, the
        // now-playing artist line is filled from the tags, and the notification is titled with the
        // track.
        trackInfo(screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("Artist: The Artist"));
        assertTrue(message, message.contains("Album: The Album"));
        assertTrue(message, message.contains("Location: " + song));
        assertEquals("The Artist", ((TextView) screen.findViewById(R.id.now_playing_artist)).getText().toString());
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Song", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void aStreamShowsTheItemAlone() throws Exception {
        PlayerActivity screen = open(0);
        tap(screen, 1);
        trackInfo(screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The stream still gets a dialog, with an empty Artist line, and no toast.
        assertTrue(message, message.contains("Artist: \n"));
        assertTrue(message, message.contains("Location: http://localhost:8080/live"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aMissingSourceShowsTheToast() throws Exception {
        PlayerActivity screen = open(0);
        tap(screen, 2);
        trackInfo(screen);
        // The missing file ends in the toast alone.
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        // no info dialog followed the lookup's progress
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void theNextInfoDialogShowsTheNewTrack() throws Exception {
        PlayerActivity screen = open(0);
        tap(screen, 0);
        trackInfo(screen);
        // Dismissed so the dialog found after the second request is the new one.
        ShadowDialog.getLatestDialog().dismiss();
        tap(screen, 1);
        trackInfo(screen);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        assertEquals("Radio", shadowOf(second).getTitle().toString());
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // A single notification is expected, retitled for the stream rather than a second one
        // added.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Radio", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void trackInfoOnAScreenWithDoPausePlayTogglesPlaying() throws Exception {
        // The screen in cell 7 needs its own playlist saved before it opens.
        savePlaylist(Audioplayer_1595941484_393128313a.class);
        PlayerActivity screen = open(7);
        assertEquals(Audioplayer_1595941484_393128313a.class, screen.getClass());
        tap(screen, 0);
        host.settle();
        assertTrue(host.service(AudioService.class).player.isPlaying());
        trackInfo(screen);
        // On this screen, asking for track info also toggles playback, so the test waits for the
        // player to stop.
        host.await(() -> !host.service(AudioService.class).player.isPlaying());

        // a stream's notification names the stream, not the track before it
        ShadowDialog.getLatestDialog().dismiss();
        tap(screen, 1);
        trackInfo(screen);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Radio", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }
}
