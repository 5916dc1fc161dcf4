package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941544_dc02963189_TrackInfoListener
implements MetadataListener {
    final Audioplayer_1595941544_dc02963189 outer;
    final AudioItem val$item;

    Audioplayer_1595941544_dc02963189_TrackInfoListener(Audioplayer_1595941544_dc02963189 audioplayer_1595941544_dc02963189, AudioItem audioItem) {
        this.outer = audioplayer_1595941544_dc02963189;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        this.outer.removeDialog(3);
        Audioplayer_1595941544_dc02963189.access$5300(this.outer);
        this.outer.trackName = this.val$item.title;
        // A null trackInfo clears the fields so that no values from an earlier track remain.
        if (trackInfo != null) {
            this.outer.artist = trackInfo.artist;
            this.outer.album = trackInfo.album;
            this.outer.genre = trackInfo.genre;
        } else {
            this.outer.artist = "";
            this.outer.album = "";
            this.outer.genre = "";
        }
        // Lyrics are always cleared. The title and art come from the item, not from trackInfo.
        this.outer.lyrics = "";
        this.outer.artUrl = this.val$item.imageUrl;
        Audioplayer_1595941544_dc02963189.access$5100(this.outer);
        this.outer.hasInfo = true;
        Audioplayer_1595941544_dc02963189.access$5500(this.outer);
        // Shown only after hasInfo is set.
        this.outer.showDialog(2);
    }
}
