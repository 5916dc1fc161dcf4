/*
 * Passes a track search's results for one item to the player's onLookupResult and keeps the error
 * text for later.
 */
package com.brirenex.lagugheayoubi;

/**
 * Only status codes -3 and -1 store the message in lookupError. Any other code leaves the previous value
 * in place.
 */
final class AudioplayerActivity_TrackLookupListener implements TrackLookup.ResultCallback {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity_TrackLookupListener(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }


    @Override
    final public void onError(String url, int originalStatusCode) {
        // The first parameter's text is what lookupMessage later returns.
        if ((originalStatusCode == TrackLookup.UNREADABLE) || (originalStatusCode == TrackLookup.NOT_FOUND))
            outer.lookupError = url;
    }

    @Override
    final public void onResult(LookupResult inheritedResult) {
        // The item is handed back with the result so the player can tie it to its track.
        outer.onLookupResult(item, inheritedResult);
    }

}
