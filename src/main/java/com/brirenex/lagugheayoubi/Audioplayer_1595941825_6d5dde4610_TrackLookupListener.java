/*
 * Hands one lookup's outcome back to the outer screen. A result goes to onLookupResult together
 * with the item captured at construction, and an error may store its message in the outer screen's
 * lookupError.
 */
package com.brirenex.lagugheayoubi;

/**
 * Passes lookup results for one item back to the outer activity.
 */
final class Audioplayer_1595941825_6d5dde4610_TrackLookupListener implements TrackLookup.ResultCallback
{
    final Audioplayer_1595941825_6d5dde4610 outer;
    final AudioItem item;
    
    Audioplayer_1595941825_6d5dde4610_TrackLookupListener(Audioplayer_1595941825_6d5dde4610 audioplayer_1595941825_6d5dde4610, AudioItem audioitem)
    {
        outer = audioplayer_1595941825_6d5dde4610;
        item = audioitem;
    }

    @Override
    public final void onResult(LookupResult lookupresult)
    {
        // The item, not the result, tells onLookupResult which track this lookup was for.
        outer.onLookupResult(item, lookupresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 record the message in lookupError. Other codes are dropped.
        if(code == TrackLookup.UNREADABLE || code == TrackLookup.NOT_FOUND)
            outer.lookupError = message;
    }
}
