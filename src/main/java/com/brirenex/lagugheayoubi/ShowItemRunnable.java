/*
 * Shows the track info dialog for an AudioItem without looked-up metadata: title and url come from
 * the item, and artist, album, year and comment are blanked after the lookup dialog, the
 * notification and the info dialog are cleared.
 */
package com.brirenex.lagugheayoubi;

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
        activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        activity.removeTrackNotification();
        activity.dropTrackInfoDialog();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackLocation = item.url;
        activity.postTrackNotification();
        activity.trackInfoLoaded = true;
        activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
