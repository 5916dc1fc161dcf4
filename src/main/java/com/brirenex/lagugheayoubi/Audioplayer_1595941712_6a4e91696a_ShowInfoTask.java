package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941712_6a4e91696a_ShowInfoTask implements Runnable {
   final Audioplayer_1595941712_6a4e91696a this$0;
   final AudioItem val$item;

   Audioplayer_1595941712_6a4e91696a_ShowInfoTask(Audioplayer_1595941712_6a4e91696a activity, AudioItem item) {
      this.this$0 = activity;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audioplayer_1595941712_6a4e91696a.access$5300(this.this$0);
      Audioplayer_1595941712_6a4e91696a.access$5500(this.this$0);
      this.this$0.trackInfoTitle = this.val$item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
      this.this$0.trackInfoComment = "";
      this.this$0.trackInfoUrl = this.val$item.url;
      Audioplayer_1595941712_6a4e91696a.access$5100(this.this$0);
      this.this$0.showTrackInfo = true;
      // Shown last, after every field and showTrackInfo are set.
      this.this$0.showDialog(2);
   }
}
