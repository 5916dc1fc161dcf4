/*
 * Writes a track-info lookup's result for one item into the player, then reposts the notification,
 * refreshes the display and shows the info dialog.
 */
package com.brirenex.lagugheayoubi;

final class AudioplayerActivity_TrackInfoListener implements MetadataListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity_TrackInfoListener(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }


    /**
     * A null result still fills the artist, album and artwork fields with empty strings.
     * trackInfoAvailable is set before refreshTrackDisplay and showDialog(2).
     */
    @Override
    final public void onTrackInfo(TrackInfo result) {
        outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        outer.removeTrackNotification();

        outer.trackTitle = item.title;
        if (result != null) {
            outer.trackArtist = result.artist;
            outer.trackAlbum = result.album;
            // Result fields are copied as they are; a null artworkUrl also makes trackImageUrl
            // fall back.
            outer.trackArtworkUrl = result.artworkUrl;
        }
        else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackArtworkUrl = "";
        }
        // Details are always cleared, and the description always comes from the item, whatever the
        // result held.
        outer.trackDetails = "";
        outer.trackDescription = item.description;
        outer.postTrackNotification();
        outer.trackInfoAvailable = true;
        outer.refreshTrackDisplay();
        outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }

}
