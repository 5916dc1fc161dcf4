/*
 * Fills PlayerActivity's hooks for one player screen. Playlist load, get and set go to
 * Audioplayer_1595941600_e5e24edc59_PlaylistManager. Lookup results, track info and errors go to
 * the AudioPlayerActivity_ listener and task classes, which write this activity's fields. The info
 * dialog reads those fields back through trackInfo and trackImageUrl.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941600_e5e24edc59_PlaylistManager.
 */
public class AudioPlayerActivity extends PlayerActivity {
    /**
     * Written by the lookup listener only for its two kept error codes, and cleared to null by
     * clearLookupMessage.
     */
    String lookupError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String hiResImageUrl;
    String imageUrl;
    String infoFilename;
    String infoDescription;
    /**
     * Set true by both the info listener and the item-only task, even when every metadata field is
     * empty.
     */
    boolean metadataAvailable;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941600_e5e24edc59_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941600_e5e24edc59_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941600_e5e24edc59_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new AudioPlayerActivity_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new AudioPlayerActivity_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new AudioPlayerActivity_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new AudioPlayerActivity_ErrorToastTask(this);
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
        return metadataAvailable;
    }

    @Override
    String[] trackInfo() {
        // Label resources and values alternate in pairs, six pairs here in the order shown.
        return fields(R.string.info_title, trackTitle, R.string.info_artist, trackArtist, R.string.info_album, trackAlbum,
                R.string.info_genre, trackGenre, R.string.info_description, infoDescription, R.string.info_location, infoFilename);
    }

    @Override
    String trackImageUrl() {
        // Both info paths shown set hiResImageUrl to empty, so after either one this returns the
        // item's imageUrl.
        return (hiResImageUrl != null && !hiResImageUrl.isEmpty()) ? hiResImageUrl : imageUrl;
    }
}
