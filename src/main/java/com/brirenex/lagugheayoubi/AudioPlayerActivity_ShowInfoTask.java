/*
 * Shows the info dialog for a track when no metadata lookup is used. It closes the lookup dialog,
 * swaps the notification, and fills the player's fields from the item alone with empty metadata.
 * Then it marks them available and opens the info dialog.
 */
package com.brirenex.lagugheayoubi;

/**
 * An instance of this class is used as a Runnable
 * that shows the track without any looked-up metadata
 */
final class AudioPlayerActivity_ShowInfoTask implements Runnable
{
    final AudioPlayerActivity player;
    final AudioItem item;

    /**
     * Constructor - saves instance of the player class which is
     * necessary to store results and also the item to show
     * @param   player  the player to update
     * @param   item    the item to show
     */
    AudioPlayerActivity_ShowInfoTask( final AudioPlayerActivity player, final AudioItem item ) {
        // Both references are kept until run, which reads the item's title, url and imageUrl.
        this.player = player;
        this.item = item;
    }

    /**
     * Resets the metadata to the item's own values and shows the dialog
     */
    @Override
    public final void run() {
        // remove the "searching" dialog
        this.player.removeDialog( PlayerActivity.DIALOG_LOOKUP );
        // remove any old existing notification
        this.player.removeTrackNotification();
        // Unlike the info callback, the display refreshes here before the metadata fields are
        // reset below.
        this.player.refreshTrackDisplay();
        // remember the current track name
        this.player.trackTitle = this.item.title;
        // the location the info dialog shows
        this.player.infoFilename = this.item.url;
        // we do not have any metadata to display
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackGenre = "";
        this.player.infoDescription = "";
        // hiResImageUrl is emptied so trackImageUrl falls back to the item's own image, set next.
        this.player.hiResImageUrl = "";
        this.player.imageUrl = this.item.imageUrl;
        // and show a notification
        this.player.postTrackNotification();
        // Set to true although every metadata field is empty. The item's title and image are all
        // the dialog has to show.
        this.player.metadataAvailable = true;
        // and show the dialog
        this.player.showDialog( PlayerActivity.DIALOG_TRACK_INFO );
    }
}
