/*
 * Handles a failed track-info lookup on this screen: it removes the lookup dialog and shows a long
 * toast, leaving the info fields and the track-info dialog untouched.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941712_6a4e91696a_ErrorToastTask implements Runnable {
   final Audioplayer_1595941712_6a4e91696a activity;

   Audioplayer_1595941712_6a4e91696a_ErrorToastTask(Audioplayer_1595941712_6a4e91696a activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
