/*
 * Fills PlayerActivity's hooks for a third player screen. Playlist calls go to PlaylistManager,
 * and lookups, track info and errors go to the Audioplayer_1595941073_224dbc25a2_ listener and
 * task classes. The info dialog reads this activity's info fields through trackInfo. trackImageUrl
 * is not overridden, so PlayerActivity's own is used.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, PlaylistManager.
 */
public class Audioplayer_1595941073_224dbc25a2 extends PlayerActivity {
    /**
     * Returned by lookupMessage and reset to null by clearLookupMessage.
     */
    String lookupError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    /**
     * Returned by isTrackInfoFilled.
     */
    boolean infoReady;

    @Override
    Intent createLoadIntent(String filename) {
        return PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new Audioplayer_1595941073_224dbc25a2_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1595941073_224dbc25a2_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new Audioplayer_1595941073_224dbc25a2_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new Audioplayer_1595941073_224dbc25a2_ErrorToastTask(this);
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
        return infoReady;
    }

    @Override
    String[] trackInfo() {
        // Six label and value pairs, with year, comment and location among them.
        return fields(R.string.info_title, infoTitle, R.string.info_artist, infoArtist, R.string.info_album, infoAlbum,
                R.string.info_year, infoYear, R.string.info_comment, infoComment, R.string.info_location, infoPath);
    }
}
