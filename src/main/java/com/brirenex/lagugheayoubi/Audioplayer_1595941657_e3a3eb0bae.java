/*
 * Binds the shared PlayerActivity flow to this screen's state: playlist loading and storage go to
 * static methods of Audioplayer_1595941657_e3a3eb0bae_PlaylistManager, and each factory method
 * returns a new callback or Runnable built around this activity and, where given, the item. The
 * fields below hold the lookup message, the six values that trackInfo() reports and the flag read
 * by isTrackInfoFilled().
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941657_e3a3eb0bae_PlaylistManager.
 */
public class Audioplayer_1595941657_e3a3eb0bae extends PlayerActivity {
    /**
     * Returned by lookupMessage() and set to null by clearLookupMessage(); nothing in this class
     * assigns it any other value.
     */
    String lookupMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackPath;
    /**
     * Starts false as a Java default and is the value isTrackInfoFilled() reports.
     */
    boolean trackInfoReady;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941657_e3a3eb0bae_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941657_e3a3eb0bae_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941657_e3a3eb0bae_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new TrackLookupCallback(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new MetadataCallback(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new EmptyTrackInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new LookupErrorToast(this);
    }

    @Override
    String lookupMessage() {
        return lookupMessage;
    }

    @Override
    void clearLookupMessage() {
        lookupMessage = null;
    }

    @Override
    boolean isTrackInfoFilled() {
        return trackInfoReady;
    }

    @Override
    String[] trackInfo() {
        // Six resource-id/value pairs in fixed order: title, artist, album, year, comment,
        // location; a field never assigned is passed as null.
        return fields(R.string.info_title, trackTitle, R.string.info_artist, trackArtist,
                R.string.info_album, trackAlbum, R.string.info_year, trackYear,
                R.string.info_comment, trackComment, R.string.info_location, trackPath);
    }
}
