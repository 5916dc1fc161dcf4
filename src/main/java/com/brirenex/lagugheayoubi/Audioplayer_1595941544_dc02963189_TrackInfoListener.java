/*
 * Receives metadata for one AudioItem, copies it into the outer player's fields and then opens the
 * track-info dialog. Title and art always come from the captured item and only artist, album and
 * genre come from the TrackInfo, so one listener serves both a found and a missing result.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941544_dc02963189_TrackInfoListener
implements MetadataListener {
    final Audioplayer_1595941544_dc02963189 outer;
    /**
     * The item fixed at construction; its title and imageUrl are used whatever the TrackInfo
     * holds.
     */
    final AudioItem item;

    Audioplayer_1595941544_dc02963189_TrackInfoListener(Audioplayer_1595941544_dc02963189 audioplayer_1595941544_dc02963189, AudioItem audioItem) {
        this.outer = audioplayer_1595941544_dc02963189;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        this.outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        this.outer.removeTrackNotification();
        this.outer.trackName = this.item.title;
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
        this.outer.artUrl = this.item.imageUrl;
        // Posted only once all six fields are set, and before hasInfo becomes true.
        this.outer.postTrackNotification();
        this.outer.hasInfo = true;
        this.outer.refreshTrackDisplay();
        // Shown only after hasInfo is set.
        this.outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
