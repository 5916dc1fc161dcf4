/*
 * Metadata callback for one item: it fills the activity's info fields from the metadata and the
 * item, reposts the notification, refreshes the display and opens the track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941410_6fe040367c_TrackInfoListener implements MetadataListener {
    final Audioplayer_1595941410_6fe040367c activity;
    final AudioItem item;

    Audioplayer_1595941410_6fe040367c_TrackInfoListener(Audioplayer_1595941410_6fe040367c activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        // The old notification goes before the fields change, and a new one is posted after they
        // are all set.
        this.activity.removeTrackNotification();
        this.activity.infoUrl = this.item.url;
        // A null result clears artist, album and genre, so no values from an earlier track remain.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment is cleared whether or not metadata came, and is never read from the
        // metadata.
        this.activity.infoComment = "";
        // Title and url always come from the item, so only artist, album and genre depend on the
        // lookup.
        this.activity.infoTitle = this.item.title;
        this.activity.postTrackNotification();
        // Set before showDialog(2) is called. In the fallback runnable, refreshTrackDisplay is instead
        // called before the fields are filled.
        this.activity.trackInfoReady = true;
        this.activity.refreshTrackDisplay();
        this.activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
