/*
 * Fills the owning player's track-info fields from an AudioItem alone, with no looked-up metadata,
 * then opens the track-info dialog, writing straight into fields of the outer player that the
 * metadata listener writes as well.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941544_dc02963189_ShowInfoTask
implements Runnable {
    /**
     * The player whose fields are written; the task keeps no state of its own beyond this and the
     * item.
     */
    final Audioplayer_1595941544_dc02963189 outer;
    final AudioItem item;

    Audioplayer_1595941544_dc02963189_ShowInfoTask(Audioplayer_1595941544_dc02963189 audioplayer_1595941544_dc02963189, AudioItem audioItem) {
        this.outer = audioplayer_1595941544_dc02963189;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // This is the path with no track info: the metadata fields are blanked, and only the title
        // and art come from the item.
        this.outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        // The notification is removed before any field changes and posted again only after
        // trackName and artUrl hold the new values.
        this.outer.removeTrackNotification();
        this.outer.refreshTrackDisplay();
        this.outer.trackName = this.item.title;
        this.outer.artist = "";
        this.outer.album = "";
        this.outer.genre = "";
        this.outer.lyrics = "";
        this.outer.artUrl = this.item.imageUrl;
        this.outer.postTrackNotification();
        // hasInfo is set even though the metadata is empty, so dialog 2 still opens.
        this.outer.hasInfo = true;
        this.outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
