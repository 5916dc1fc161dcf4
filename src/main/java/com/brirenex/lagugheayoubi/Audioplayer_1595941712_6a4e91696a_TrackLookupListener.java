package com.brirenex.lagugheayoubi;

/**
 * Passes lookup results for one item back to the activity.
 */
final class Audioplayer_1595941712_6a4e91696a_TrackLookupListener implements TrackLookup.ResultCallback {
   final Audioplayer_1595941712_6a4e91696a this$0;
   final AudioItem val$item;

   Audioplayer_1595941712_6a4e91696a_TrackLookupListener(Audioplayer_1595941712_6a4e91696a activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onResult(LookupResult result) {
      Audioplayer_1595941712_6a4e91696a.access$3300(this.this$0, this.val$item, result);
   }

   @Override
   public final void onError(String message, int code) {
      // Only messages with code -3 or -1 are kept. Any other code is dropped.
      if (code == -3 || code == -1) {
         this.this$0.trackLookupMessage = message;
      }

   }
}
