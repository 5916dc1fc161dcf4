/*
 * Adapts the shared PlayerActivity flow to this screen, sending playlist loading and storage to
 * static methods of Audioplayer_1595941825_6d5dde4610_PlaylistManager. Its info set uses genre
 * where the other screens use year. The show-info task fills infoTitle and infoLocation from the
 * item and blanks the rest, while the error task only removes the lookup dialog and shows a toast;
 * the factories below create both with this activity as their target.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941825_6d5dde4610_PlaylistManager.
 */
public class Audioplayer_1595941825_6d5dde4610 extends PlayerActivity {
    String lookupError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    /**
     * Reported under the genre label; the show-info task sets it to an empty string.
     */
    String infoGenre;
    String infoComment;
    String infoLocation;
    /**
     * The show-info task sets this to true just before the track-info dialog opens, and
     * isTrackInfoFilled() reports it.
     */
    boolean trackInfoReady;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941825_6d5dde4610_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941825_6d5dde4610_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941825_6d5dde4610_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new Audioplayer_1595941825_6d5dde4610_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1595941825_6d5dde4610_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new Audioplayer_1595941825_6d5dde4610_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new Audioplayer_1595941825_6d5dde4610_ErrorToastTask(this);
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
        // The fourth pair is genre, not year; the order is title, artist, album, genre, comment,
        // location.
        return fields(R.string.info_title, infoTitle, R.string.info_artist, infoArtist,
                R.string.info_album, infoAlbum, R.string.info_genre, infoGenre,
                R.string.info_comment, infoComment, R.string.info_location, infoLocation);
    }
}
