/*
 * Hands a lookup result, together with the captured item, to the activity's onLookupResult, and
 * keeps an error message only for the two codes it checks.
 */
package com.brirenex.lagugheayoubi;

/**
 * Passes lookup results for one item back to the activity.
 */
final class Audioplayer_1595941712_6a4e91696a_TrackLookupListener implements TrackLookup.ResultCallback {
   final Audioplayer_1595941712_6a4e91696a activity;
   final AudioItem item;

   Audioplayer_1595941712_6a4e91696a_TrackLookupListener(Audioplayer_1595941712_6a4e91696a activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResult(LookupResult result) {
      this.activity.onLookupResult(this.item, result);
   }

   @Override
   public final void onError(String message, int code) {
      // Only messages with code -3 or -1 are kept. Any other code is dropped.
      if (code == TrackLookup.UNREADABLE || code == TrackLookup.NOT_FOUND) {
         // A later matching error overwrites any stored message; other codes leave it as it was.
         this.activity.trackLookupMessage = message;
      }

   }
}
