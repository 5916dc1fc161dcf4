/*
 * Runnable for a failed track lookup: it removes the lookup dialog from the activity and then
 * shows a long toast with the unable_to_get_track_info string.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941484_393128313a_ErrorToastTask
  implements Runnable
{
  final Audioplayer_1595941484_393128313a activity;
  
  Audioplayer_1595941484_393128313a_ErrorToastTask(Audioplayer_1595941484_393128313a activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
    // Closes dialog 3 and shows the message.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
