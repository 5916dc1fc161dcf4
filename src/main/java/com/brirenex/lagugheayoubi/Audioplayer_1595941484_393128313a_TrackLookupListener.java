/*
 * Track lookup callback holding the activity and the item current when it was made; it forwards
 * results with that item and keeps some error messages in lookupError.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941484_393128313a_TrackLookupListener
  implements TrackLookup.ResultCallback
{
  final Audioplayer_1595941484_393128313a activity;
  final AudioItem item;
  
  Audioplayer_1595941484_393128313a_TrackLookupListener(Audioplayer_1595941484_393128313a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(LookupResult result)
  {
    // Forwards the stored item rather than the activity's current one.
    this.activity.onLookupResult(this.item, result);
  }
  
  /**
   * Only codes -3 and -1 record the message in lookupError; other error codes are dropped.
   */
  @Override
  public final void onError(String message, int code)
  {
    if ((code == TrackLookup.UNREADABLE) || (code == TrackLookup.NOT_FOUND)) {
      this.activity.lookupError = message;
    }
  }
}
