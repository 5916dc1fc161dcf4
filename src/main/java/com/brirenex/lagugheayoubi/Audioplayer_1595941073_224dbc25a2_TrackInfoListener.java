/*
 * Metadata callback for one item: when track info arrives it removes the lookup dialog, copies
 * artist, album and year into the activity's info fields next to the item's title and path, then
 * refreshes the display and opens the info dialog.
 */
package com.brirenex.lagugheayoubi;

/**
 * Fills the activity's info fields from the metadata for the captured item and then shows dialog
 * 2.
 */
final class Audioplayer_1595941073_224dbc25a2_TrackInfoListener implements MetadataListener {
    final Audioplayer_1595941073_224dbc25a2 activity;
    final AudioItem item;

    Audioplayer_1595941073_224dbc25a2_TrackInfoListener(Audioplayer_1595941073_224dbc25a2 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        this.activity.removeTrackNotification();
        // The title always comes from the item and never from the metadata, so a tagged title is
        // not shown.
        this.activity.infoTitle = this.item.title;
        // Null info leaves artist, album and year empty, so the dialog can still show the title
        // and path.
        if(info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
            this.activity.infoYear = info.year;
        } else {
            this.activity.infoArtist = this.activity.infoAlbum = this.activity.infoYear = "";
        }

        // The comment is cleared on both branches.
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.url;
        this.activity.postTrackNotification();
        // Set before showDialog(2), so the dialog finds the fields filled.
        this.activity.infoReady = true;
        this.activity.refreshTrackDisplay();
        this.activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
