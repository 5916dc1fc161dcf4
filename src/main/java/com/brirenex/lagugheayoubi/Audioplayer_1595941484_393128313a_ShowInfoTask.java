/*
 * Runnable that shows track info for the item without metadata: artist, album, year and comment
 * are cleared, title and url come from the item, and the info dialog opens after the notification
 * is reposted.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941484_393128313a_ShowInfoTask
  implements Runnable
{
  final Audioplayer_1595941484_393128313a activity;
  final AudioItem item;
  
  Audioplayer_1595941484_393128313a_ShowInfoTask(Audioplayer_1595941484_393128313a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
    this.activity.removeTrackNotification();
    this.activity.trackTitle = this.item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackComment = "";
    this.activity.trackUrl = this.item.url;
    // togglePause runs after the fields are written and before the notification is posted.
    this.activity.togglePause();
    // The notification is rebuilt once the fields and the flag are set, so it shows this track.
    this.activity.trackInfoRequested = true;
    this.activity.postTrackNotification();
    this.activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
  }
}
