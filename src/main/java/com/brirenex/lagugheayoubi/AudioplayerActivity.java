/*
 * Fills PlayerActivity's hooks for another player screen. Playlist calls go to
 * AudioplayerPlaylistManager, and lookups, track info and errors go to the AudioplayerActivity_
 * listener and task classes, which set this activity's fields. The info dialog reads them back
 * through trackInfo and trackImageUrl.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, AudioplayerPlaylistManager.
 */
public class AudioplayerActivity extends PlayerActivity {
    String lookupError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackArtworkUrl;
    String trackDetails;
    String trackDescription;
    /**
     * Returned by isTrackInfoFilled; the info listener and the item-only task set it true.
     */
    boolean trackInfoAvailable;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoLoaded;

    @Override
    Intent createLoadIntent(String filename) {
        return AudioplayerPlaylistManager.loadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new AudioplayerActivity_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new AudioplayerActivity_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new AudioplayerActivity_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new AudioplayerActivity_ErrorToastTask(this);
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
        return trackInfoAvailable;
    }

    @Override
    String[] trackInfo() {
        // Label resources and values alternate, five pairs here.
        return fields(R.string.info_title, trackTitle, R.string.info_artist, trackArtist, R.string.info_album, trackAlbum,
                R.string.info_details, trackDetails, R.string.info_description, trackDescription);
    }

    @Override
    String trackImageUrl() {
        // A null or empty artwork URL falls back to PlayerActivity's image; the item-only task and
        // a null lookup result both leave it empty.
        return (trackArtworkUrl != null && !trackArtworkUrl.isEmpty()) ? trackArtworkUrl : super.trackImageUrl();
    }
}
