/*
 * Ends a lookup that failed. onLookupResult runs it on the UI thread when there is no result and a
 * lookup message is stored; it closes the progress dialog and shows a long toast saying the track
 * details could not be obtained.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

/**
 * Display a toast indicating that track details could
 * not be obtained for a track.
 *
 */

final class Audioplayer_1595942006_71ae8cc415_ErrorToastTask implements Runnable
{
    //  Reference to the audio player activity.

    final Audioplayer_1595942006_71ae8cc415 activity;

    /**
     * Constructor.
     */

    Audioplayer_1595942006_71ae8cc415_ErrorToastTask(Audioplayer_1595942006_71ae8cc415 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed first, so only the toast remains visible.
        activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);

        //  Display a toast indicating that track details could not be obtained.

        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
