package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941484_393128313a_ErrorToastTask
  implements Runnable
{
  final Audioplayer_1595941484_393128313a this$0;
  
  Audioplayer_1595941484_393128313a_ErrorToastTask(Audioplayer_1595941484_393128313a paramAudioplayer_1595941484_393128313a)
  {
    this.this$0 = paramAudioplayer_1595941484_393128313a;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // Closes dialog 3 and shows the message with duration 1, which is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
