/*
 * Player screen that sends playlist loading to its own PlaylistManager service, reads and replaces
 * that service's shared playlist, and supplies its own lookup callback, metadata listener and task
 * objects to the base player, each built for the item it is given. Lookup error text and track
 * details sit in package-level fields handed back through the overrides below.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941265_31d41e028b_PlaylistManager.
 */
public class Audioplayer_1595941265_31d41e028b extends PlayerActivity {
    /**
     * Returned by lookupMessage and set to null by clearLookupMessage.
     */
    String lookupError;
    String detailsTitle;
    String detailsArtist;
    String detailsAlbum;
    String detailsGenre;
    String detailsComment;
    String detailsLocation;
    /**
     * Returned by isTrackInfoFilled; nothing in this class sets it.
     */
    boolean showDetailsPending;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941265_31d41e028b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941265_31d41e028b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941265_31d41e028b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * A new callback is made on every call, bound to that call's item.
     */
    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new AudioplayerResultCallback(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new AudioplayerMetadataListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new AudioplayerShowTrackRunnable(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new AudioplayerUnableToastRunnable(this);
    }

    @Override
    String lookupMessage() {
        return lookupError;
    }

    @Override
    void clearLookupMessage() {
        lookupError = null;
    }

    @Override
    boolean isTrackInfoFilled() {
        return showDetailsPending;
    }

    @Override
    String[] trackInfo() {
        // Label resource ids alternate with values in six pairs, genre included.
        return fields(R.string.info_title, detailsTitle, R.string.info_artist, detailsArtist,
                R.string.info_album, detailsAlbum, R.string.info_genre, detailsGenre,
                R.string.info_comment, detailsComment, R.string.info_location, detailsLocation);
    }
}
