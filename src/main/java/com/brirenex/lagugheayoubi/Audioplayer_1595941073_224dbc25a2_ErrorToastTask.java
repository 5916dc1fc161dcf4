/*
 * Runnable for a failed lookup on the Audioplayer_1595941073_224dbc25a2 screen; it keeps only the
 * activity and changes none of its fields.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast in place of the info
 * dialog.
 */
final class Audioplayer_1595941073_224dbc25a2_ErrorToastTask implements Runnable {
    final Audioplayer_1595941073_224dbc25a2 activity;

    Audioplayer_1595941073_224dbc25a2_ErrorToastTask(Audioplayer_1595941073_224dbc25a2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        // The activity is the Context the toast is made with.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
