/*
 * Runnable run when a track lookup fails: it removes the lookup dialog, then shows a long toast
 * with the unable_to_get_track_info string on the owning activity.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941201_a9a26fae95_ErrorToastTask implements Runnable
{
    final Audioplayer_1595941201_a9a26fae95 owner;

    Audioplayer_1595941201_a9a26fae95_ErrorToastTask(final Audioplayer_1595941201_a9a26fae95 activity) {
        super();
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
