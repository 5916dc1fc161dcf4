/*
 * Completes the no-metadata path for this screen: it clears the lookup dialog and notification,
 * then fills the fields. After that it posts the notification again, marks the info as ready and
 * opens the track-info dialog.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941825_6d5dde4610_ShowInfoTask
    implements Runnable
{
    final Audioplayer_1595941825_6d5dde4610 outer;
    final AudioItem item;

    Audioplayer_1595941825_6d5dde4610_ShowInfoTask(Audioplayer_1595941825_6d5dde4610 audioplayer_1595941825_6d5dde4610, AudioItem audioitem)
    {
        outer = audioplayer_1595941825_6d5dde4610;
        item = audioitem;
    }

    /**
     * Fills the same fields as the metadata path but with no track info: only title and location
     * come from the item, and the rest stay empty.
     */
    @Override
    public final void run()
    {
        outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        outer.removeTrackNotification();
        outer.refreshTrackDisplay();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.url;
        outer.postTrackNotification();
        // Set after the notification is posted and before the dialog is shown, so the dialog opens
        // with the flag already true.
        outer.trackInfoReady = true;
        outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
