/*
 * Track lookup callback tied to one activity and the item that was current when it was built;
 * results are forwarded and selected errors are stored as lookupErrorMessage.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941410_6fe040367c_TrackLookupListener implements TrackLookup.ResultCallback {
    final Audioplayer_1595941410_6fe040367c activity;
    final AudioItem item;

    Audioplayer_1595941410_6fe040367c_TrackLookupListener(Audioplayer_1595941410_6fe040367c activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LookupResult lookupResult) {
        // The stored item, not whatever item is current now, goes with the result to
        // onLookupResult.
        this.activity.onLookupResult(this.item, lookupResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep the message. Any other code is dropped without storing
        // anything.
        if (code == TrackLookup.UNREADABLE || code == TrackLookup.NOT_FOUND) {
            this.activity.lookupErrorMessage = message;
        }
    }
}
