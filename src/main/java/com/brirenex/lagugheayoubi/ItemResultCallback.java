/*
 * Forwards a lookup result for one AudioItem to the activity; on failure it records the message
 * only for the UNREADABLE and NOT_FOUND codes and ignores the others.
 */
package com.brirenex.lagugheayoubi;

final class ItemResultCallback implements TrackLookup.ResultCallback
{
    final Audioplayer_1595941768_2bd9115c9c activity;
    final AudioItem item;
        
    ItemResultCallback(Audioplayer_1595941768_2bd9115c9c activity, AudioItem item)
    {
    	this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LookupResult lookupresult)
    {
        activity.onLookupResult(item, lookupresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        if(code == TrackLookup.UNREADABLE || code == TrackLookup.NOT_FOUND)
        {
        		activity.lastErrorMessage = message;
        }
    }
}
