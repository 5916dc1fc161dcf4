/*
 * A Runnable that closes the player's lookup dialog and shows a long toast saying the track info
 * could not be fetched.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
  final Audioplayer_1595941948_93b0b884b1 player;

  TrackInfoErrorTask(Audioplayer_1595941948_93b0b884b1 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    this.player.removeDialog(PlayerActivity.DIALOG_LOOKUP);

    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
