/*
 * Receives metadata for one AudioItem and writes it into this screen's fields before opening the
 * track-info dialog. Artist, album and year come from the TrackInfo when one is given, while title
 * and location always come from the item captured at construction.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941712_6a4e91696a_TrackInfoListener implements MetadataListener {
   final Audioplayer_1595941712_6a4e91696a activity;
   final AudioItem item;

   Audioplayer_1595941712_6a4e91696a_TrackInfoListener(Audioplayer_1595941712_6a4e91696a activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Dialog 3 is removed before dialog 2 is shown.
      this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
      this.activity.removeTrackNotification();
      this.activity.trackInfoTitle = this.item.title;
      // With no info, artist, album and year become empty strings rather than null. The comment is
      // always cleared.
      if (info != null) {
         this.activity.trackInfoArtist = info.artist;
         this.activity.trackInfoAlbum = info.album;
         // Each value is copied as it stands, so a null inside info stays null here.
         this.activity.trackInfoYear = info.year;
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoComment = "";
      // The location always comes from item.url, never from info.
      this.activity.trackInfoUrl = this.item.url;
      // Posted after every field is written and before showTrackInfo is set.
      this.activity.postTrackNotification();
      this.activity.showTrackInfo = true;
      this.activity.refreshTrackDisplay();
      // Shown last, after every field and showTrackInfo are set.
      this.activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
   }
}
