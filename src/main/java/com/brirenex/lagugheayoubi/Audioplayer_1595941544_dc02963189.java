/*
 * Player screen that uses its own PlaylistManager service for its load intent and shared playlist,
 * and supplies per-item lookup, metadata and display objects to the base player. It keeps error
 * text and track details in package-level fields and can replace the track image with its own url.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941544_dc02963189_PlaylistManager.
 */
public class Audioplayer_1595941544_dc02963189 extends PlayerActivity {
    /**
     * Returned by lookupMessage and set to null by clearLookupMessage.
     */
    String errorMessage;
    String trackName;
    String artist;
    String album;
    String genre;
    String lyrics;
    String artUrl;
    boolean hasInfo;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941544_dc02963189_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941544_dc02963189_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941544_dc02963189_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new Audioplayer_1595941544_dc02963189_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1595941544_dc02963189_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new Audioplayer_1595941544_dc02963189_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new Audioplayer_1595941544_dc02963189_ErrorToastTask(this);
    }

    @Override
    String lookupMessage() {
        return errorMessage;
    }

    @Override
    void clearLookupMessage() {
        errorMessage = null;
    }

    @Override
    boolean isTrackInfoFilled() {
        return hasInfo;
    }

    @Override
    String[] trackInfo() {
        // Five label and value pairs, with lyrics and without a location pair.
        return fields(R.string.info_title, trackName, R.string.info_artist, artist, R.string.info_album, album,
                R.string.info_genre, genre, R.string.info_lyrics, lyrics);
    }

    @Override
    String trackImageUrl() {
        // The null check comes first, so isEmpty is never called on null; a null or empty artUrl
        // falls back to the base class's url.
        return (artUrl != null && !artUrl.isEmpty()) ? artUrl : super.trackImageUrl();
    }
}
