package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941484_393128313a_TrackLookupListener
  implements TrackLookup.ResultCallback
{
  final Audioplayer_1595941484_393128313a this$0;
  final AudioItem val$item;
  
  Audioplayer_1595941484_393128313a_TrackLookupListener(Audioplayer_1595941484_393128313a paramAudioplayer_1595941484_393128313a, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1595941484_393128313a;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void onResult(LookupResult paramLookupResult)
  {
    this.this$0.onTrackLookupResult(this.val$item, paramLookupResult);
  }
  
  /**
   * Only codes -3 and -1 record the message in lookupError; other error codes are dropped.
   */
  @Override
  public final void onError(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1)) {
      this.this$0.lookupError = paramString;
    }
  }
}
