/*
 * Binds PlayerActivity to this screen's own playlist manager and track info callback classes, and
 * holds the fields those callbacks fill. PlayerActivity calls createLoadIntent once in onCreate,
 * and calls the callback factories once for each lookup.
 */
package com.brirenex.lagugheayoubi;

import android.content.Intent;

/**
 * A player screen with its own playlist service, Audioplayer_1595941890_193f161b14_PlaylistManager.
 */
public class Audioplayer_1595941890_193f161b14 extends PlayerActivity {
    /**
     * Nulled by clearLookupMessage before each lookup. If a lookup ends with no result while this
     * is non-null, onLookupResult runs the error task instead of the item-only task.
     */
    String lookupErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoDescription;
    /**
     * Returned by isTrackInfoFilled. onCreateDialog builds the track info dialog only while this
     * is true.
     */
    boolean trackInfoShown;

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1595941890_193f161b14_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1595941890_193f161b14_PlaylistManager.getLastPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1595941890_193f161b14_PlaylistManager.setLastPlaylist(playlist);
    }

    @Override
    TrackLookup.ResultCallback lookupCallback(AudioItem item) {
        return new Audioplayer_1595941890_193f161b14_TrackLookupListener(this, item);
    }

    @Override
    MetadataListener trackInfoListener(AudioItem item) {
        return new Audioplayer_1595941890_193f161b14_TrackInfoListener(this, item);
    }

    @Override
    Runnable itemOnlyTask(AudioItem item) {
        return new Audioplayer_1595941890_193f161b14_ShowInfoTask(this, item);
    }

    @Override
    Runnable lookupErrorTask() {
        return new Audioplayer_1595941890_193f161b14_ErrorToastTask(this);
    }

    @Override
    String lookupMessage() {
        return lookupErrorMessage;
    }

    @Override
    void clearLookupMessage() {
        lookupErrorMessage = null;
    }

    @Override
    boolean isTrackInfoFilled() {
        return trackInfoShown;
    }

    @Override
    String[] trackInfo() {
        // Labels and values alternate. The title value must stay at index 1 and the artist value
        // at index 3, because the notification and the now-playing line read those two indexes.
        return fields(R.string.info_title, infoTitle, R.string.info_artist, infoArtist,
                R.string.info_album, infoAlbum, R.string.info_year, infoYear,
                R.string.info_comment, infoComment, R.string.info_description, infoDescription);
    }
}
