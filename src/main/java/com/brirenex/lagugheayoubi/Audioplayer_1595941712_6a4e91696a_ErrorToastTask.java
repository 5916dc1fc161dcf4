package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941712_6a4e91696a_ErrorToastTask implements Runnable {
   final Audioplayer_1595941712_6a4e91696a this$0;

   Audioplayer_1595941712_6a4e91696a_ErrorToastTask(Audioplayer_1595941712_6a4e91696a activity) {
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
