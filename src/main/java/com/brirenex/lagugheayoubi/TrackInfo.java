/*
 * A plain holder that TrackLookup.read fills; any field may be null when that tag is absent.
 */
package com.brirenex.lagugheayoubi;

/**
 * The tags read from a track; artworkUrl is the embedded picture written to the cache folder.
 */
final class TrackInfo {
    String title;
    String artist;
    String album;
    String year;
    String genre;
    String artworkUrl;
}
