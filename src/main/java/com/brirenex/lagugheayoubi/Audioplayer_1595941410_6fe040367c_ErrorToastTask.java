package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941410_6fe040367c_ErrorToastTask implements Runnable {
    final Audioplayer_1595941410_6fe040367c activity;

    Audioplayer_1595941410_6fe040367c_ErrorToastTask(Audioplayer_1595941410_6fe040367c activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed first. The duration value 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
