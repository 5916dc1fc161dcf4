/*
 * Shows the track info dialog using only the item's title and URL, blanking artist, album, genre
 * and comment, after closing the lookup dialog.
 */
package com.brirenex.lagugheayoubi;

final class TrackInfoFallbackTask implements Runnable {
  final Audioplayer_1595941948_93b0b884b1 player;
  final AudioItem item;

  TrackInfoFallbackTask(Audioplayer_1595941948_93b0b884b1 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run() {
    this.player.removeDialog(PlayerActivity.DIALOG_LOOKUP);

    // The notification is removed before the fields change and posted again once they are set.
    this.player.removeTrackNotification();
    this.player.refreshTrackDisplay();

    this.player.infoTitle = this.item.title;
    this.player.infoArtist = "";
    this.player.infoAlbum = "";
    this.player.infoGenre = "";
    this.player.infoComment = "";
    this.player.infoUrl = this.item.url;

    this.player.postTrackNotification();
    this.player.showingTrackInfo = true;

    this.player.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
  }
}
