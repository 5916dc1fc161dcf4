/*
 * Fills this screen's track-info fields from an AudioItem alone, with no metadata, and opens the
 * track-info dialog.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941712_6a4e91696a_ShowInfoTask implements Runnable {
   final Audioplayer_1595941712_6a4e91696a activity;
   final AudioItem item;

   Audioplayer_1595941712_6a4e91696a_ShowInfoTask(Audioplayer_1595941712_6a4e91696a activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      // The lookup dialog is removed first, as on the other completion paths.
      this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
      this.activity.removeTrackNotification();
      this.activity.refreshTrackDisplay();
      this.activity.trackInfoTitle = this.item.title;
      // Artist, album, year and comment are overwritten with empty strings, so no value from an
      // earlier track stays in them.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoComment = "";
      // Location comes from item.url, the same source the metadata listener uses.
      this.activity.trackInfoUrl = this.item.url;
      this.activity.postTrackNotification();
      this.activity.showTrackInfo = true;
      // Shown last, after every field and showTrackInfo are set.
      this.activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
   }
}
