/*
 * Receives the outcome of a track lookup for the item captured at creation: results go to the
 * activity together with that item, and some errors leave a message in its lookupError field.
 */
package com.brirenex.lagugheayoubi;

/**
 * Lookup callback bound to the activity and the item that was current when the lookup started.
 */
final class Audioplayer_1595941073_224dbc25a2_TrackLookupListener implements TrackLookup.ResultCallback {
    final Audioplayer_1595941073_224dbc25a2 activity;
    final AudioItem item;

    Audioplayer_1595941073_224dbc25a2_TrackLookupListener(Audioplayer_1595941073_224dbc25a2 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LookupResult result) {
        // The captured item goes with the result, not the item the activity holds now.
        this.activity.onLookupResult(this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; any other error code is ignored.
        if(code == TrackLookup.UNREADABLE || code == TrackLookup.NOT_FOUND) {
            this.activity.lookupError = message;
        }

    }
}
