/*
 * Shows the info dialog from the item alone, with empty artist, album, artwork and details, after
 * closing the lookup dialog and swapping the notification.
 */
package com.brirenex.lagugheayoubi;

final class AudioplayerActivity_ShowInfoTask implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity_ShowInfoTask(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Sets the same fields as a null result in AudioplayerActivity_TrackInfoListener, but refreshTrackDisplay runs before
     * trackInfoAvailable becomes true.
     */
    @Override
    final public void run() {
        outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        outer.removeTrackNotification();
        outer.refreshTrackDisplay();

        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        // Empty artwork makes trackImageUrl fall back to PlayerActivity's image.
        outer.trackArtworkUrl = "";
        outer.trackDetails = "";
        // item.description is copied as is, null included.
        outer.trackDescription = item.description;
        outer.postTrackNotification();
        outer.trackInfoAvailable = true;
        outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }

}
