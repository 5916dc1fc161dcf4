/*
 * Runnable for a failed track lookup on this screen: it removes the lookup dialog from the
 * activity and then shows the unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941544_dc02963189_ErrorToastTask
implements Runnable {
    final Audioplayer_1595941544_dc02963189 outer;

    Audioplayer_1595941544_dc02963189_ErrorToastTask(Audioplayer_1595941544_dc02963189 audioplayer_1595941544_dc02963189) {
        this.outer = audioplayer_1595941544_dc02963189;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        // Dialog 3 is removed first so that it does not stay open after
        // the failure.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
