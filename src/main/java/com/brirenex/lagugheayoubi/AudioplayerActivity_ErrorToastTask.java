/*
 * Ends a failed lookup on this player screen by closing the lookup dialog and showing a long
 * toast.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class AudioplayerActivity_ErrorToastTask implements Runnable {
    final AudioplayerActivity outer;

    AudioplayerActivity_ErrorToastTask(AudioplayerActivity outer) {
        this.outer = outer;
    }

    /**
     * Leaves all track fields untouched and does not show dialog 2.
     */
    @Override
    final public void run() {
        outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        // The activity is also the toast's Context.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }

}
