package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941712_6a4e91696a_TrackInfoListener implements MetadataListener {
   final Audioplayer_1595941712_6a4e91696a this$0;
   final AudioItem val$item;

   Audioplayer_1595941712_6a4e91696a_TrackInfoListener(Audioplayer_1595941712_6a4e91696a activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Dialog 3 is removed before dialog 2 is shown.
      this.this$0.removeDialog(3);
      Audioplayer_1595941712_6a4e91696a.access$5300(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      // With no info, artist, album and year become empty strings rather than null. The comment is
      // always cleared.
      if (info != null) {
         this.this$0.trackInfoArtist = info.artist;
         this.this$0.trackInfoAlbum = info.album;
         this.this$0.trackInfoYear = info.year;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
      }

      this.this$0.trackInfoComment = "";
      this.this$0.trackInfoUrl = this.val$item.url;
      Audioplayer_1595941712_6a4e91696a.access$5100(this.this$0);
      this.this$0.showTrackInfo = true;
      Audioplayer_1595941712_6a4e91696a.access$5500(this.this$0);
      // Shown last, after every field and showTrackInfo are set.
      this.this$0.showDialog(2);
   }
}
