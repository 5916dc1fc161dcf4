/*
 * Supplies this screen's part of the PlayerActivity flow: playlist access goes to static methods
 * of Audioplayer_1595941712_6a4e91696a_PlaylistManager, and the factories return helpers bound to
 * this activity that write its fields directly. The lookup listener stores some error messages in
 * trackLookupMessage. The track-info listener and the show-info task fill the six track-info
 * fields, set showTrackInfo and open the track-info dialog, while the error task only removes the
 * lookup dialog and shows a toast.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941712_6a4e91696a_PlaylistManager.
 */
public class Audioplayer_1595941712_6a4e91696a extends PlayerActivity {
    String trackLookupMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoComment;
    /**
     * Filled from item.url by both writers and reported under the location label.
     */
    String trackInfoUrl;
    /**
     * Set to true by the listener and the show-info task before they open the track-info dialog;
     * nothing in this class sets it back to false.
     */
    boolean showTrackInfo;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941712_6a4e91696a_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941712_6a4e91696a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941712_6a4e91696a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new Audioplayer_1595941712_6a4e91696a_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1595941712_6a4e91696a_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new Audioplayer_1595941712_6a4e91696a_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new Audioplayer_1595941712_6a4e91696a_ErrorToastTask(this);
    }

    @Override
    String lookupMessage() {
        return trackLookupMessage;
    }

    @Override
    void clearLookupMessage() {
        trackLookupMessage = null;
    }

    @Override
    boolean isTrackInfoFilled() {
        return showTrackInfo;
    }

    @Override
    String[] trackInfo() {
        // Year is the fourth pair here; once either writer has run, the comment is an empty
        // string.
        return fields(R.string.info_title, trackInfoTitle, R.string.info_artist, trackInfoArtist,
                R.string.info_album, trackInfoAlbum, R.string.info_year, trackInfoYear,
                R.string.info_comment, trackInfoComment, R.string.info_location, trackInfoUrl);
    }
}
