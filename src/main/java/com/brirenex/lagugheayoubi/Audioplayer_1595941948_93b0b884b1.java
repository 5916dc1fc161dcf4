/*
 * Binds PlayerActivity to this screen's own playlist manager and its four track info callback
 * classes, and keeps the fields those callbacks fill, which trackInfo hands back as label and
 * value pairs.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941948_93b0b884b1_PlaylistManager.
 */
public class Audioplayer_1595941948_93b0b884b1 extends PlayerActivity {
    /**
     * Serves as the lookup message. If a lookup ends with no result while this is null, the item
     * is shown alone; if it is non-null, the error task runs. clearLookupMessage nulls it before
     * each lookup.
     */
    String failedTrackId;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;
    /**
     * Reported by isTrackInfoFilled. onCreateDialog builds the track info dialog only while this
     * is true.
     */
    boolean showingTrackInfo;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941948_93b0b884b1_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941948_93b0b884b1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941948_93b0b884b1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new AudioItemListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new TrackInfoLoadedListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new TrackInfoFallbackTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new TrackInfoErrorTask(this);
    }

    @Override
    String lookupMessage() {
        return failedTrackId;
    }

    @Override
    void clearLookupMessage() {
        failedTrackId = null;
    }

    @Override
    boolean isTrackInfoFilled() {
        return showingTrackInfo;
    }

    @Override
    String[] trackInfo() {
        // Index 1, the title, and index 3, the artist, feed the notification and the now-playing
        // line. The pairs from genre onward are listed in the dialog.
        return fields(R.string.info_title, infoTitle, R.string.info_artist, infoArtist,
                R.string.info_album, infoAlbum, R.string.info_genre, infoGenre,
                R.string.info_comment, infoComment, R.string.info_location, infoUrl);
    }
}
