/*
 * Player screen that uses its own PlaylistManager service for the playlist and plugs its own
 * lookup listener, metadata listener and tasks into the base player. Those objects write
 * lookupErrorMessage, the info fields and trackInfoReady here, and the overrides below return them
 * to the base class.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941410_6fe040367c_PlaylistManager.
 */
public class Audioplayer_1595941410_6fe040367c extends PlayerActivity {
    /**
     * Written only for UNREADABLE or NOT_FOUND lookup errors; cleared to null by
     * clearLookupMessage.
     */
    String lookupErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    /**
     * Holds the item's url; shown under the location label.
     */
    String infoUrl;
    /**
     * Set true by both info paths before the info dialog is shown.
     */
    boolean trackInfoReady;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941410_6fe040367c_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941410_6fe040367c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941410_6fe040367c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new Audioplayer_1595941410_6fe040367c_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1595941410_6fe040367c_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new Audioplayer_1595941410_6fe040367c_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new Audioplayer_1595941410_6fe040367c_ErrorToastTask(this);
    }

    @Override
    String lookupMessage() {
        return lookupErrorMessage;
    }

    @Override
    void clearLookupMessage() {
        lookupErrorMessage = null;
    }

    @Override
    boolean isTrackInfoFilled() {
        return trackInfoReady;
    }

    @Override
    String[] trackInfo() {
        // Six label and value pairs in the order title, artist, album, genre, comment, location.
        return fields(R.string.info_title, infoTitle, R.string.info_artist, infoArtist,
                R.string.info_album, infoAlbum, R.string.info_genre, infoGenre,
                R.string.info_comment, infoComment, R.string.info_location, infoUrl);
    }
}
