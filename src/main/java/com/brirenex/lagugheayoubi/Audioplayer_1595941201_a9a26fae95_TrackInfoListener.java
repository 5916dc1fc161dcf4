/*
 * Metadata callback bound to one item: it removes the lookup dialog, writes title, artist and
 * album from the metadata, or empty strings when none came, plus the item's url, then shows the
 * track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941201_a9a26fae95_TrackInfoListener implements MetadataListener
{
    final Audioplayer_1595941201_a9a26fae95 owner;
    final AudioItem item;

    Audioplayer_1595941201_a9a26fae95_TrackInfoListener(final Audioplayer_1595941201_a9a26fae95 activity, final AudioItem item) {
        super();
        this.owner = activity;
        this.item = item;
    }

    /**
     * The details fields are filled before showDialog(2), so the dialog is built from this item's
     * values.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        this.owner.removeTrackNotification();
        this.owner.resultKey = this.item.url;
        // Unlike the item-only task, the title here comes from the metadata, not from the item.
        if (trackInfo != null) {
            this.owner.infoTitle = trackInfo.title;
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
        }
        else {
            this.owner.infoTitle = "";
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
        }
        // The comment is always cleared, even when track info is present.
        this.owner.infoComment = "";
        this.owner.infoFileName = this.item.url;
        this.owner.postTrackNotification();
        this.owner.showDetails = true;
        // The display is refreshed after the fields are set, whereas the item-only task refreshes
        // it before writing them.
        this.owner.refreshTrackDisplay();
        this.owner.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
