package com.brirenex.lagugheayoubi;

/**
 * Forwards a lookup result for the captured item to its owner.
 */
final class Audioplayer_1595941201_a9a26fae95_TrackLookupListener implements TrackLookup.ResultCallback
{
    final Audioplayer_1595941201_a9a26fae95 owner;
    final AudioItem item;

    Audioplayer_1595941201_a9a26fae95_TrackLookupListener(final Audioplayer_1595941201_a9a26fae95 this$0, final AudioItem val$item) {
        super();
        this.owner = this$0;
        this.item = val$item;
    }

    @Override
    public final void onResult(final LookupResult lookupResult) {
        Audioplayer_1595941201_a9a26fae95.access$3300(this.owner, this.item, lookupResult);
    }

    @Override
    public final void onError(final String errorText, final int n) {
        // Only error codes -3 and -1 record the error text. All other codes are ignored.
        if (n == -3 || n == -1) {
            this.owner.errorText = errorText;
        }
    }
}
