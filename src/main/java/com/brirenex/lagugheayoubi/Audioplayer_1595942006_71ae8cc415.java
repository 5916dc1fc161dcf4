/*
 * Binds PlayerActivity to this screen's playlist manager and to the four callback classes with the
 * same prefix. Those classes write the detail fields, lookupError and showTrackDetails directly,
 * and PlayerActivity reads them back through the overrides here.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595942006_71ae8cc415_PlaylistManager.
 */
public class Audioplayer_1595942006_71ae8cc415 extends PlayerActivity {
    /**
     * Written by the lookup listener's onError, but only for the UNREADABLE and NOT_FOUND codes. A
     * non-null value makes onLookupResult choose the error toast task when there is no result.
     */
    String lookupError;
    String detailTitle;
    String detailArtist;
    String detailAlbum;
    String detailGenre;
    String detailComment;
    String detailLocation;
    /**
     * Set to true by the track info listener and the show info task before they show the dialog.
     * Nothing in this class sets it back to false.
     */
    boolean showTrackDetails;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595942006_71ae8cc415_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595942006_71ae8cc415_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595942006_71ae8cc415_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new Audioplayer_1595942006_71ae8cc415_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1595942006_71ae8cc415_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new Audioplayer_1595942006_71ae8cc415_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new Audioplayer_1595942006_71ae8cc415_ErrorToastTask(this);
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
        return showTrackDetails;
    }

    @Override
    String[] trackInfo() {
        // fields() turns each R.string id into its text. The title value sits at index 1 and the
        // artist value at index 3.
        return fields(R.string.info_title, detailTitle, R.string.info_artist, detailArtist,
                R.string.info_album, detailAlbum, R.string.info_genre, detailGenre,
                R.string.info_comment, detailComment, R.string.info_location, detailLocation);
    }
}
