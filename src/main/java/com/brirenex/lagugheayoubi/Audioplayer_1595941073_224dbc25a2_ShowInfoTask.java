/*
 * Runnable that shows the track info dialog for one item without using any metadata: it removes
 * the lookup dialog, fills the activity's info fields from the item alone, reposts the
 * notification and opens the info dialog.
 */
package com.brirenex.lagugheayoubi;

/**
 * Builds the info dialog from the captured item alone, with artist, album, year and comment left
 * empty.
 */
final class Audioplayer_1595941073_224dbc25a2_ShowInfoTask implements Runnable {
    final Audioplayer_1595941073_224dbc25a2 activity;
    final AudioItem item;

    Audioplayer_1595941073_224dbc25a2_ShowInfoTask(Audioplayer_1595941073_224dbc25a2 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        this.activity.removeTrackNotification();
        this.activity.refreshTrackDisplay();
        // Title and path come from the item captured when this was created, not from the current
        // one.
        this.activity.infoTitle = this.item.title;
        // One chained assignment sets artist, album, year and comment to the same empty string, so
        // nothing from an earlier item stays in them.
        this.activity.infoArtist = this.activity.infoAlbum = this.activity.infoYear = this.activity.infoComment = "";
        this.activity.infoPath = this.item.url;
        this.activity.postTrackNotification();
        this.activity.infoReady = true;
        this.activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
