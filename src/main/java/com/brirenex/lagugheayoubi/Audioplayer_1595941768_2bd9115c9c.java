/*
 * Connects the shared PlayerActivity flow to this screen's state: playlist loading and storage go
 * through static methods of Audioplayer_1595941768_2bd9115c9c_PlaylistManager. Each factory wraps
 * this activity, plus the item where one is passed, in a new ItemResultCallback,
 * ItemMetadataListener, ShowItemRunnable or TrackInfoErrorRunnable. The error message, the six
 * track fields and trackInfoLoaded are package-visible, so other classes in the package can read
 * and write them.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941768_2bd9115c9c_PlaylistManager.
 */
public class Audioplayer_1595941768_2bd9115c9c extends PlayerActivity {
    /**
     * What lookupMessage() reports; clearLookupMessage() resets it to null.
     */
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackLocation;
    /**
     * Starts false as a Java default and is the value isTrackInfoFilled() reports.
     */
    boolean trackInfoLoaded;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941768_2bd9115c9c_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941768_2bd9115c9c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941768_2bd9115c9c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new ItemResultCallback(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new ItemMetadataListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new ShowItemRunnable(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new TrackInfoErrorRunnable(this);
    }

    @Override
    String lookupMessage() {
        return lastErrorMessage;
    }

    @Override
    void clearLookupMessage() {
        lastErrorMessage = null;
    }

    @Override
    boolean isTrackInfoFilled() {
        return trackInfoLoaded;
    }

    @Override
    String[] trackInfo() {
        // Pairs string resource ids with values in the order title, artist, album, year, comment,
        // location; a field never assigned passes null.
        return fields(R.string.info_title, trackTitle, R.string.info_artist, trackArtist,
                R.string.info_album, trackAlbum, R.string.info_year, trackYear,
                R.string.info_comment, trackComment, R.string.info_location, trackLocation);
    }
}
