/*
 * Player screen that sends playlist storage to its own PlaylistManager service and plugs its own
 * callbacks into the base player's lookup and info flow. The callbacks write lookup errors and
 * track details into the package-level fields here, and the overrides at the bottom hand them back
 * to the base class.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941201_a9a26fae95_PlaylistManager.
 */
public class Audioplayer_1595941201_a9a26fae95 extends PlayerActivity {
    /**
     * Set by the lookup listener's onError for UNREADABLE or NOT_FOUND codes only; lookupMessage
     * returns it and clearLookupMessage nulls it.
     */
    String errorText;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoFileName;
    String resultKey;
    /**
     * Set true by both info paths just before the info dialog is shown; isTrackInfoFilled returns
     * it.
     */
    boolean showDetails;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941201_a9a26fae95_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941201_a9a26fae95_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941201_a9a26fae95_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new Audioplayer_1595941201_a9a26fae95_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1595941201_a9a26fae95_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new Audioplayer_1595941201_a9a26fae95_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new Audioplayer_1595941201_a9a26fae95_ErrorToastTask(this);
    }

    @Override
    String lookupMessage() {
        return errorText;
    }

    @Override
    void clearLookupMessage() {
        errorText = null;
    }

    @Override
    boolean isTrackInfoFilled() {
        return showDetails;
    }

    @Override
    String[] trackInfo() {
        // Label resource ids alternate with values; there is no genre or year pair, and resultKey
        // is not listed.
        return fields(R.string.info_title, infoTitle, R.string.info_artist, infoArtist,
                R.string.info_album, infoAlbum, R.string.info_comment, infoComment,
                R.string.info_location, infoFileName);
    }
}
