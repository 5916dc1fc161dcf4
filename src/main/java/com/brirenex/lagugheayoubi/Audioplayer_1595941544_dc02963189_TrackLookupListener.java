/*
 * Adapts lookup callbacks for one AudioItem to the outer player: a result is forwarded with the
 * item, and an error only stores its message in outer.errorMessage.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941544_dc02963189_TrackLookupListener implements TrackLookup.ResultCallback {
    final Audioplayer_1595941544_dc02963189 outer;
    final AudioItem item;
    Audioplayer_1595941544_dc02963189_TrackLookupListener(Audioplayer_1595941544_dc02963189 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LookupResult lookupResult) {
        // A successful lookup is passed on together with the item captured at construction.
        this.outer.onLookupResult(item, lookupResult);
    }

    @Override
    public final void onError(String errorMessage, int status) {
        // Statuses -3 and -1 both keep the message on outer. Any other status is ignored.
        switch (status) {
            case TrackLookup.UNREADABLE: {
                this.outer.errorMessage = errorMessage;
                break;
            }
            // This last case needs no break because no case follows it.
            case TrackLookup.NOT_FOUND: {
                this.outer.errorMessage = errorMessage;
            }
        }
    }
}
