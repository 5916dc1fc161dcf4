/*
 * Receives a track-info lookup's result for one item and writes it into the player. Title and
 * location always come from the item. Artist, album and genre come from the result, or are empty
 * when there is none. Then the notification is reposted, the metadata marked available, the
 * display refreshed and the info dialog shown.
 */
package com.brirenex.lagugheayoubi;

/**
 * An instance of this class is used as the callback for track info
 * lookups
 */
final class AudioPlayerActivity_TrackInfoListener implements MetadataListener
{
    final AudioPlayerActivity player;
    final AudioItem item;

    /**
     * Constructor - saves instance of the player class which is
     * necessary to store results and also the item we need results for
     * @param   player  the player to store the results in
     * @param   item    the item the info belongs to
     */
    AudioPlayerActivity_TrackInfoListener( final AudioPlayerActivity player, final AudioItem item ) {
        // The item captured here, not whatever the player shows later, supplies the title, url and
        // image written on completion.
        this.player = player;
        this.item = item;
    }

    /**
     * Called when an info lookup completes
     * @param   result  the track info found, or null
     */
    @Override
    public final void onTrackInfo( final TrackInfo result ) {
        // remove the "searching" dialog
        this.player.removeDialog( PlayerActivity.DIALOG_LOOKUP );
        // remove any old existing notification
        this.player.removeTrackNotification();
        // update the current player fields
        // The title always comes from the item and not the info record, so it is set even when
        // result is null.
        this.player.trackTitle = this.item.title;
        // the location the info dialog shows
        this.player.infoFilename = this.item.url;
        if ( result != null ) {
            // and copy any information from the info record
            this.player.trackArtist = result.artist;
            // A non-null result's fields are copied as they are, so a null artist inside it stays
            // null on the player.
            this.player.trackAlbum = result.album;
            this.player.trackGenre = result.genre;
        } else {
            // no info record, reset all metadata to be empty
            this.player.trackArtist = "";
            // Empty strings here mean a null result leaves no artist, album or genre from an
            // earlier track behind.
            this.player.trackAlbum = "";
            this.player.trackGenre = "";
        }
        // The description is cleared even when metadata arrived.
        this.player.infoDescription = "";
        // The high-resolution image is always cleared and the item's own image used, whatever the
        // lookup returned.
        this.player.hiResImageUrl = "";
        this.player.imageUrl = this.item.imageUrl;
        // and show a notification
        this.player.postTrackNotification();
        // Marked available even when result was null, with empty strings standing in for the
        // metadata. refreshTrackDisplay follows so the screen shows the new fields.
        this.player.metadataAvailable = true;
        this.player.refreshTrackDisplay();
        // display the metadata dialog
        this.player.showDialog( PlayerActivity.DIALOG_TRACK_INFO );
    }
}
