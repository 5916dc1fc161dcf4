/*
 * Runnable that closes the owner's lookup dialog and shows a long toast saying the track info
 * could not be fetched, using the owner as the toast's Context.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941890_193f161b14_ErrorToastTask implements Runnable {
    final Audioplayer_1595941890_193f161b14 owner;

    Audioplayer_1595941890_193f161b14_ErrorToastTask(Audioplayer_1595941890_193f161b14 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
