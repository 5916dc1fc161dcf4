/*
 * Metadata listener that fills the activity's track fields from the item and the received info,
 * reposts the track notification and opens the track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class TrackMetadataCallback implements MetadataListener
{

  final AudioplayerActivity owner;
  final AudioItem item;

  TrackMetadataCallback(AudioplayerActivity activity, AudioItem track)
  {
    owner = activity;
    item = track;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    owner.removeDialog(PlayerActivity.DIALOG_LOOKUP);
    // The notification is removed before the fields change and posted again only after they are
    // set.
    owner.removeTrackNotification();
    owner.trackTitle = item.title;
    // A null trackInfo still opens the dialog, with artist, album and genre blank.
    if (trackInfo != null) {
      owner.trackArtist = trackInfo.artist;
      owner.trackAlbum = trackInfo.album;
      owner.trackGenre = trackInfo.genre;
    } else {
      owner.trackArtist = "";
      owner.trackAlbum = "";
      owner.trackGenre = "";
    }
    owner.trackComment = "";
    owner.trackPath = item.url;
    owner.postTrackNotification();
    // Set before refreshTrackDisplay runs.
    owner.trackInfoLoaded = true;
    owner.refreshTrackDisplay();
    owner.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
  }
}
