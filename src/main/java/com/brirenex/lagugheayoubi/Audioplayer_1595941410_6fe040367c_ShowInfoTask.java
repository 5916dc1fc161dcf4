/*
 * Runnable that shows the track info dialog for an item without looking at metadata, filling the
 * activity's fields from the item's url and title only.
 */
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
        this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        // The notification is removed before the fields change and posted again only after they
        // are all written.
        this.activity.removeTrackNotification();
        this.activity.refreshTrackDisplay();
        this.activity.infoUrl = this.item.url;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoTitle = this.item.title;
        this.activity.postTrackNotification();
        // Set before showDialog(2), matching the metadata path.
        this.activity.trackInfoReady = true;
        this.activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
