/*
 * Runnable that fills the owner's details fields from the item alone, without metadata, and opens
 * the track info dialog after refreshing the display and reposting the notification.
 */
package com.brirenex.lagugheayoubi;

/**
 * Shows the details dialog for the item with empty tag fields. Only the key and file name are
 * filled in.
 */
final class Audioplayer_1595941201_a9a26fae95_ShowInfoTask implements Runnable
{
    final Audioplayer_1595941201_a9a26fae95 owner;
    final AudioItem item;

    Audioplayer_1595941201_a9a26fae95_ShowInfoTask(final Audioplayer_1595941201_a9a26fae95 activity, final AudioItem item) {
        super();
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        this.owner.removeTrackNotification();
        this.owner.refreshTrackDisplay();
        // Both resultKey and infoFileName take the item's url.
        this.owner.resultKey = this.item.url;
        // Cleared, so values from a previously shown item do not carry over into the dialog.
        this.owner.infoTitle = "";
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoComment = "";
        this.owner.infoFileName = this.item.url;
        this.owner.postTrackNotification();
        // showDetails is set only after every field is written, so isTrackInfoFilled turns true
        // only once they hold this item's values.
        this.owner.showDetails = true;
        this.owner.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
