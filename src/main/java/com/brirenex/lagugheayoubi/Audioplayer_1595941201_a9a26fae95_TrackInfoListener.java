package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941201_a9a26fae95_TrackInfoListener implements MetadataListener
{
    final Audioplayer_1595941201_a9a26fae95 owner;
    final AudioItem item;

    Audioplayer_1595941201_a9a26fae95_TrackInfoListener(final Audioplayer_1595941201_a9a26fae95 this$0, final AudioItem val$item) {
        super();
        this.owner = this$0;
        this.item = val$item;
    }

    /**
     * The details fields are filled before showDialog(2), so the dialog is built from this item's
     * values.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1595941201_a9a26fae95.access$5300(this.owner);
        this.owner.resultKey = this.item.url;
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
        Audioplayer_1595941201_a9a26fae95.access$5100(this.owner);
        this.owner.showDetails = true;
        Audioplayer_1595941201_a9a26fae95.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
