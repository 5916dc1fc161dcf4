/*
 * Receives fetched metadata for an item, fills the player's info fields from it, then posts the
 * notification again and opens the track info dialog in place of the lookup dialog.
 */
package com.brirenex.lagugheayoubi;

final class TrackInfoLoadedListener implements MetadataListener {
  final Audioplayer_1595941948_93b0b884b1 player;
  final AudioItem item;

  TrackInfoLoadedListener(Audioplayer_1595941948_93b0b884b1 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.player.removeDialog(PlayerActivity.DIALOG_LOOKUP);

    this.player.removeTrackNotification();

    this.player.infoTitle = this.item.title;
    // A null trackInfo falls back to empty artist, album and genre; the title and URL still come
    // from the item.
    if (trackInfo != null) {
      this.player.infoArtist = trackInfo.artist;
      this.player.infoAlbum = trackInfo.album;
      this.player.infoGenre = trackInfo.genre;
    } else {
      this.player.infoArtist = "";
      this.player.infoAlbum = "";
      this.player.infoGenre = "";
    }

    this.player.infoComment = "";
    this.player.infoUrl = this.item.url;

    this.player.postTrackNotification();
    this.player.showingTrackInfo = true;
    this.player.refreshTrackDisplay();
    this.player.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
  }
}
