/*
 * Runnable run after a failed lookup: it removes the lookup dialog from the activity and shows a
 * long toast with the unable_to_get_track_info string.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941410_6fe040367c_ErrorToastTask implements Runnable {
    final Audioplayer_1595941410_6fe040367c activity;

    Audioplayer_1595941410_6fe040367c_ErrorToastTask(Audioplayer_1595941410_6fe040367c activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        // Dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
