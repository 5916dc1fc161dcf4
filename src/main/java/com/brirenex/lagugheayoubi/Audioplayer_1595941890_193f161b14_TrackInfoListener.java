/*
 * Metadata callback that copies a TrackInfo into the owner's info fields, reposts the
 * notification, refreshes the display and opens the track-info dialog. The title and description
 * come from the AudioItem, whatever the result.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941890_193f161b14_TrackInfoListener implements MetadataListener {
    final Audioplayer_1595941890_193f161b14 owner;
    final AudioItem item;

    Audioplayer_1595941890_193f161b14_TrackInfoListener(Audioplayer_1595941890_193f161b14 trackInfoCallback, AudioItem audioItem) {
        owner = trackInfoCallback;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        owner.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        owner.removeTrackNotification();
        owner.infoTitle = item.title;
        // A null TrackInfo clears the three fields instead, so the dialog shows no values left
        // from a previous track.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;

        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        owner.postTrackNotification();
        owner.trackInfoShown = true;
        owner.refreshTrackDisplay();
        owner.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
