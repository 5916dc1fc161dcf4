/*
 * Created by lookupCallback for each lookup and passed to TrackLookup.lookup. A result goes back
 * through onLookupResult; an error with the UNREADABLE or NOT_FOUND code only records its text in
 * lookupError, which onLookupResult checks when the result is null.
 */
package com.brirenex.lagugheayoubi;

/**
 * Callback for a track lookup on an audio item.
 *
 */

final class Audioplayer_1595942006_71ae8cc415_TrackLookupListener implements TrackLookup.ResultCallback
{
    //  Reference to the activity within which this object was constructed.

    final Audioplayer_1595942006_71ae8cc415 activity;
    /**
     * This is the item captured at construction. Both callbacks act on it.
     */
    final AudioItem item;

    /**
     * Constructor.
     */

    Audioplayer_1595942006_71ae8cc415_TrackLookupListener(Audioplayer_1595942006_71ae8cc415 activity, AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    /**
     * Called with the lookup result.
     */

    @Override
    public final void onResult(LookupResult result)
    {
        // The result is forwarded with the item this lookup was made for.
        activity.onLookupResult(item, result);
    }

    /**
     * Called when an error occurs.
     */

    @Override
    public final void onError(String error, int queryTokenId)
    {
        // Only query tokens -3 and -1 record the error. For any other token, lookupError keeps its
        // previous value.
        if ((queryTokenId == TrackLookup.UNREADABLE) || (queryTokenId == TrackLookup.NOT_FOUND))
        {
            // The value stays until clearLookupMessage nulls it, which happens at the next track
            // info request.
            activity.lookupError = error;
        }
    }
}
