package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941484_393128313a_TrackInfoListener
  implements MetadataListener
{
  final Audioplayer_1595941484_393128313a this$0;
  final AudioItem val$item;
  
  Audioplayer_1595941484_393128313a_TrackInfoListener(Audioplayer_1595941484_393128313a paramAudioplayer_1595941484_393128313a, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1595941484_393128313a;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    this.this$0.removeNotification();
    this.this$0.trackTitle = this.val$item.title;
    if (paramTrackInfo != null)
    {
      this.this$0.trackArtist = paramTrackInfo.artist;
      this.this$0.trackAlbum = paramTrackInfo.album;
      this.this$0.trackYear = paramTrackInfo.year;
    }
    else
    {
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackYear = "";
    }
    this.this$0.trackComment = "";
    Audioplayer_1595941484_393128313a localAudioplayer_1595941484_393128313a = this.this$0;
    String str = this.val$item.url;
    localAudioplayer_1595941484_393128313a.trackUrl = str;
    this.this$0.doPausePlay();
    // Track fields and the flag are set before updateNotification, so the notification shows the
    // new values. Dialog 2 then replaces dialog 3.
    this.this$0.trackInfoRequested = true;
    this.this$0.updateNotification();
    this.this$0.showDialog(2);
  }
}
