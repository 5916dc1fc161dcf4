/*
 * Forwards TrackLookup callbacks to the owner. A result goes to onLookupResult along with the
 * item, and an error only records its message.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941890_193f161b14_TrackLookupListener implements TrackLookup.ResultCallback {
    final Audioplayer_1595941890_193f161b14 owner;
    final AudioItem item;

    Audioplayer_1595941890_193f161b14_TrackLookupListener(Audioplayer_1595941890_193f161b14 trackLookupListener, AudioItem audioItem) {
        owner = trackLookupListener;
        item = audioItem;
    }

    @Override
    public final void onResult(final LookupResult track) {
        owner.onLookupResult(item, track);
    }

    @Override
    public final void onError(final String message, final int code) {
        // Only UNREADABLE and NOT_FOUND set lookupErrorMessage; other codes are dropped without
        // any change.
        if (code == TrackLookup.UNREADABLE || code == TrackLookup.NOT_FOUND) {
            owner.lookupErrorMessage = message;
        }
    }
}
