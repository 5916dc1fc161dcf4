/*
 * Immutable holder for a found source URL, passed from TrackLookup to onLookupResult.
 */
package com.brirenex.lagugheayoubi;

/**
 * Where a track's source was found, for reading its tags.
 */
final class LookupResult {
    final String url;

    LookupResult(String url) {
        this.url = url;
    }
}
