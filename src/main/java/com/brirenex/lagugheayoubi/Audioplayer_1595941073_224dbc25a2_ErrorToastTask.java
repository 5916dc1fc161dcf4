package com.brirenex.lagugheayoubi;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) in place of the info
 * dialog.
 */
final class Audioplayer_1595941073_224dbc25a2_ErrorToastTask implements Runnable {
    final Audioplayer_1595941073_224dbc25a2 this$0;

    Audioplayer_1595941073_224dbc25a2_ErrorToastTask(Audioplayer_1595941073_224dbc25a2 activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
