/*
 * Closes the lookup dialog and shows a long toast saying the track info could not be fetched;
 * Toast needs a thread with a Looper, so this has to run on one such as the UI thread.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1595941768_2bd9115c9c activity;
        
    TrackInfoErrorRunnable(Audioplayer_1595941768_2bd9115c9c activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
