/*
 * Lookup callback that hands results to the owner together with the captured item and keeps the
 * message of selected error codes in the owner's errorText.
 */
package com.brirenex.lagugheayoubi;

/**
 * Forwards a lookup result for the captured item to its owner.
 */
final class Audioplayer_1595941201_a9a26fae95_TrackLookupListener implements TrackLookup.ResultCallback
{
    final Audioplayer_1595941201_a9a26fae95 owner;
    final AudioItem item;

    Audioplayer_1595941201_a9a26fae95_TrackLookupListener(final Audioplayer_1595941201_a9a26fae95 activity, final AudioItem item) {
        super();
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void onResult(final LookupResult lookupResult) {
        // The item passed on is the one captured when this callback was created, not whatever the
        // owner holds when the result arrives.
        this.owner.onLookupResult(this.item, lookupResult);
    }

    @Override
    public final void onError(final String errorText, final int n) {
        // Only error codes -3 and -1 record the error text. All other codes are ignored.
        if (n == TrackLookup.UNREADABLE || n == TrackLookup.NOT_FOUND) {
            this.owner.errorText = errorText;
        }
    }
}
