package com.brirenex.lagugheayoubi;

/**
 * Forwards lookup results for one item to the activity.
 */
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
        Audioplayer_1595941768_2bd9115c9c.handleLookupResult(activity, item, lookupresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 keep their message in the activity; other errors are dropped.
        if(i == -3 || i == -1)
        {
        		activity.lastErrorMessage = s;
        }
    }
}
