package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941410_6fe040367c_ShowInfoTask implements Runnable {
    final Audioplayer_1595941410_6fe040367c activity;
    final AudioItem item;

    Audioplayer_1595941410_6fe040367c_ShowInfoTask(Audioplayer_1595941410_6fe040367c activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback with no metadata. Artist, album, genre and comment are cleared, while url and
        // title still come from the item.
        this.activity.removeDialog(3);
        Audioplayer_1595941410_6fe040367c.access$5300(this.activity);
        Audioplayer_1595941410_6fe040367c.access$5500(this.activity);
        this.activity.infoUrl = this.item.url;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoTitle = this.item.title;
        Audioplayer_1595941410_6fe040367c.access$5100(this.activity);
        // Set before showDialog(2), matching the metadata path.
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
