/*
 * Runs the same track-info walk on every screen in MainActivity.SCREENS, one parameterized run per
 * launcher cell, labelled with the class's simple name. Each run saves the three-track playlist
 * for its screen with ScreenTest's helpers, opens it from the launcher, and checks the tagged
 * file, the stream and the missing file in turn.
 */
package com.brirenex.lagugheayoubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Every player screen's track info, from the launcher, with the fields its own dialog shows. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Each row pairs the cell index with the class's simple name; the name only labels the run and
     * the constructor ignores it.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> screens() {
        List<Object[]> result = new ArrayList<>();
        for (int i = 0; i < MainActivity.SCREENS.length; i++) {
            result.add(new Object[] {i, MainActivity.SCREENS[i].getSimpleName()});
        }
        return result;
    }

    private final int cell;
    private final Host host = new Host();

    public ScreensTest(int cell, String name) {
        this.cell = cell;
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Reads the latest dialog's message and then dismisses it, so only one info dialog is showing
     * when the next track is asked for.
     */
    private String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void trackInfo() throws Exception {
        ScreenTest.savePlaylist(MainActivity.SCREENS[cell]);
        PlayerActivity screen = ScreenTest.open(host, cell);
        assertEquals(MainActivity.SCREENS[cell], screen.getClass());
        assertEquals(3, ((ListView) screen.findViewById(R.id.tracks)).getCount());

        ScreenTest.tap(screen, 0);
        host.settle();
        // Playing must already have started from the tap before track info is requested.
        assertTrue(host.service(AudioService.class).player.isPlaying());
        ScreenTest.trackInfo(host, screen);
        String tags = dialogText();
        assertTrue(tags, tags.contains("Artist: The Artist"));
        assertTrue(tags, tags.contains("Album: The Album"));

        ScreenTest.tap(screen, 1);
        ScreenTest.trackInfo(host, screen);
        String alone = dialogText();
        // The stream's dialog has an empty Artist line and none of the file's album, so tags from
        // the track before are not carried over.
        assertTrue(alone, alone.contains("Artist: \n"));
        assertFalse(alone, alone.contains("The Album"));

        ScreenTest.tap(screen, 2);
        ScreenTest.trackInfo(host, screen);
        // The missing file gives the toast instead of a dialog.
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
    }
}
