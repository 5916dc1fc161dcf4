/*
 * Receives a track's read tags on the main thread, after onLookupResult has passed a found source
 * to TrackLookup.readTrackInfo, and copies them into the activity's detail fields before the
 * dialog shows them.
 */
package com.brirenex.lagugheayoubi;

/**
 * A listener for retrieved track information.
 * Displays the track's details dialog on completion of the retrieval.
 *
 */

final class Audioplayer_1595942006_71ae8cc415_TrackInfoListener implements MetadataListener
{
    //  Reference to the activity within which this object was constructed.

    final Audioplayer_1595942006_71ae8cc415 activity;
    final AudioItem item;

    /**
     * Constructor.
     */

    Audioplayer_1595942006_71ae8cc415_TrackInfoListener(Audioplayer_1595942006_71ae8cc415 activity, AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    /*
     * Shows the track details dialog with the retrieved information.
     */

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 is removed before dialog 2 is shown, so the two are not displayed together.
        activity.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        // The earlier track notification is cancelled before the fields change, and a new one is
        // posted once they are set.
        activity.removeTrackNotification();

        activity.detailTitle = item.title;

        // Null info leaves artist, album and genre as empty strings rather than null.
        if (info != null)
        {
            activity.detailArtist = info.artist;
            activity.detailAlbum = info.album;
            activity.detailGenre = info.genre;
        }
        else
        {
            activity.detailArtist = "";
            activity.detailAlbum = "";
            activity.detailGenre = "";
        }

        // The comment is always empty, and title and location always come from the item, not from
        // info.
        activity.detailComment = "";
        activity.detailLocation = item.url;
        // The notification is posted only after every detail field is set, because it shows
        // trackInfo()'s title and artist.
        activity.postTrackNotification();
        activity.showTrackDetails = true;
        // This updates the now-playing line and removes any details dialog built earlier, so
        // showDialog below builds a new one. That build succeeds only because showTrackDetails was
        // set just above.
        activity.refreshTrackDisplay();
        activity.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
