package com.brirenex.lagugheayoubi;

/**
 * Shows the item with only its title and location and every other field blank, without waiting for
 * metadata.
 */
final class ShowItemRunnable implements Runnable
{
    final Audioplayer_1595941768_2bd9115c9c activity;
    final AudioItem item;
        
    ShowItemRunnable(Audioplayer_1595941768_2bd9115c9c activity, AudioItem item)
    {
    	this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed and the lookup stopped before the fields change.
        activity.removeDialog(3);
        Audioplayer_1595941768_2bd9115c9c.stopTrackInfoLookup(activity);
        Audioplayer_1595941768_2bd9115c9c.resetTrackInfoDialog(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackLocation = item.url;
        Audioplayer_1595941768_2bd9115c9c.refreshTrackInfo(activity);
        activity.trackInfoLoaded = true;
        activity.showDialog(2);
    }
}
