package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941484_393128313a_ShowInfoTask
  implements Runnable
{
  final Audioplayer_1595941484_393128313a this$0;
  final AudioItem val$item;
  
  Audioplayer_1595941484_393128313a_ShowInfoTask(Audioplayer_1595941484_393128313a paramAudioplayer_1595941484_393128313a, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1595941484_393128313a;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    this.this$0.removeNotification();
    this.this$0.trackTitle = this.val$item.title;
    this.this$0.trackArtist = "";
    this.this$0.trackAlbum = "";
    this.this$0.trackYear = "";
    this.this$0.trackComment = "";
    Audioplayer_1595941484_393128313a localAudioplayer_1595941484_393128313a = this.this$0;
    String str = this.val$item.url;
    localAudioplayer_1595941484_393128313a.trackUrl = str;
    this.this$0.doPausePlay();
    // The notification is rebuilt once the fields and the flag are set, so it shows this track.
    this.this$0.trackInfoRequested = true;
    this.this$0.updateNotification();
    this.this$0.showDialog(2);
  }
}
