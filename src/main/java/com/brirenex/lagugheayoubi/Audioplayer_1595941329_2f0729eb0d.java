/*
 * Player screen that binds the base player to its own PlaylistManager service, which builds its
 * load intent and holds its shared playlist, and supplies per-item lookup, metadata and display
 * objects. Error text and track details live in package-level fields that the overrides at the end
 * expose to the base class.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941329_2f0729eb0d_PlaylistManager.
 */
public class Audioplayer_1595941329_2f0729eb0d extends PlayerActivity {
    /**
     * lookupMessage returns it; clearLookupMessage resets it to null.
     */
    String lookupError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackFileName;
    boolean trackInfoReady;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941329_2f0729eb0d_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941329_2f0729eb0d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941329_2f0729eb0d_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        // Each call builds a new callback tied to the given item, so each lookup keeps the item it
        // was started for.
        return new AudioPlayerTrackLookupCallback(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new AudioPlayerTrackInfoCallback(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new AudioPlayerShowTrackInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new AudioPlayerTrackInfoErrorTask(this);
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
        return trackInfoReady;
    }

    @Override
    String[] trackInfo() {
        // Six label and value pairs, with the file name under the location label.
        return fields(R.string.info_title, trackTitle, R.string.info_artist, trackArtist,
                R.string.info_album, trackAlbum, R.string.info_genre, trackGenre,
                R.string.info_comment, trackComment, R.string.info_location, trackFileName);
    }
}
