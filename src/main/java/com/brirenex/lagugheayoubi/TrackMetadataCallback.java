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
    // Dialog 3 is dismissed before dialog 2 is shown.
    owner.removeDialog(3);
    AudioplayerActivity.access$5300(owner);
    owner.trackTitle = item.title;
    // A null trackInfo still opens dialog 2, with artist, album and genre left blank.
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
    AudioplayerActivity.access$5100(owner);
    // Set before access$5500 runs.
    owner.trackInfoLoaded = true;
    AudioplayerActivity.access$5500(owner);
    owner.showDialog(2);
  }
}
