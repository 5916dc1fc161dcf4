/*
 * Metadata callback for one item: it removes the lookup dialog, fills the activity's track fields
 * from the item and, when present, from the metadata, then opens the track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941484_393128313a_TrackInfoListener
  implements MetadataListener
{
  final Audioplayer_1595941484_393128313a activity;
  final AudioItem item;
  
  Audioplayer_1595941484_393128313a_TrackInfoListener(Audioplayer_1595941484_393128313a activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
    this.activity.removeTrackNotification();
    this.activity.trackTitle = this.item.title;
    // A null result writes empty strings, so fields from an earlier track are not shown.
    if (info != null)
    {
      this.activity.trackArtist = info.artist;
      this.activity.trackAlbum = info.album;
      this.activity.trackYear = info.year;
    }
    else
    {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    }
    // The comment is cleared on both branches, and the metadata's comment is never read.
    this.activity.trackComment = "";
    this.activity.trackUrl = this.item.url;
    this.activity.togglePause();
    // Track fields and the flag are set before postTrackNotification, so the notification shows the
    // new values. Dialog 2 then replaces dialog 3.
    this.activity.trackInfoRequested = true;
    this.activity.postTrackNotification();
    this.activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
  }
}
