/*
 * Runnable that fills the owner's track-info fields from the AudioItem alone, then refreshes the
 * notification and display and opens the track-info dialog.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941890_193f161b14_ShowInfoTask implements Runnable {
    final Audioplayer_1595941890_193f161b14 owner;
    final AudioItem item;

    Audioplayer_1595941890_193f161b14_ShowInfoTask(Audioplayer_1595941890_193f161b14 owner, AudioItem audioItem) {
        this.owner = owner;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        owner.removeTrackNotification();
        owner.refreshTrackDisplay();
        owner.infoTitle = item.title;
        // Artist, album, year and comment are cleared, so values from an earlier track don't show
        // in the dialog.
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        owner.postTrackNotification();
        owner.trackInfoShown = true;
        owner.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
