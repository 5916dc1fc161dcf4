/*
 * Runs on the UI thread through onLookupResult when a lookup brought no result and stored no
 * message. The details dialog still opens, showing only the item's own title and location.
 */
package com.brirenex.lagugheayoubi;

/**
 * Shows the track details dialog with empty track details.
 *
 */

final class Audioplayer_1595942006_71ae8cc415_ShowInfoTask
    implements Runnable
{
    //  Reference to the audio player activity.

    final Audioplayer_1595942006_71ae8cc415 activity;
    final AudioItem item;

    /**
     * Constructor.
     */

    Audioplayer_1595942006_71ae8cc415_ShowInfoTask(Audioplayer_1595942006_71ae8cc415 activity, AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        // This is the same sequence as the metadata listener, with every retrieved field left
        // empty. refreshTrackDisplay runs here before the fields are set.
        activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        activity.removeTrackNotification();
        activity.refreshTrackDisplay();
        // item must be non-null; its title and location are read without a check.
        activity.detailTitle = item.title;
        activity.detailArtist = "";
        activity.detailAlbum = "";
        activity.detailGenre = "";
        activity.detailComment = "";
        activity.detailLocation = item.url;
        // postTrackNotification reads trackInfo(), so the detail fields must be set before this
        // call.
        activity.postTrackNotification();
        activity.showTrackDetails = true;
        // showTrackDetails is set before showDialog because onCreateDialog builds the details
        // dialog only while isTrackInfoFilled is true.
        activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
