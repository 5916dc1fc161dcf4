/*
 * Player screen that delegates playlist loading to its own PlaylistManager service and gives the
 * base player its own lookup listener, metadata listener and tasks. Those write the lookup error,
 * the track fields and trackInfoRequested here, and the overrides below read them back.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941484_393128313a_PlaylistManager.
 */
public class Audioplayer_1595941484_393128313a extends PlayerActivity {
    /**
     * Stored by the lookup listener only for UNREADABLE or NOT_FOUND codes; cleared to null by
     * clearLookupMessage.
     */
    String lookupError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackUrl;
    /**
     * Returned by isTrackInfoFilled; both info paths set it to true only after writing the track
     * fields.
     */
    boolean trackInfoRequested;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941484_393128313a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941484_393128313a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941484_393128313a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new Audioplayer_1595941484_393128313a_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1595941484_393128313a_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new Audioplayer_1595941484_393128313a_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new Audioplayer_1595941484_393128313a_ErrorToastTask(this);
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
        return trackInfoRequested;
    }

    @Override
    String[] trackInfo() {
        // Six label and value pairs: title, artist, album, year, comment, and the url under
        // location.
        return fields(R.string.info_title, trackTitle, R.string.info_artist, trackArtist,
                R.string.info_album, trackAlbum, R.string.info_year, trackYear,
                R.string.info_comment, trackComment, R.string.info_location, trackUrl);
    }
}
