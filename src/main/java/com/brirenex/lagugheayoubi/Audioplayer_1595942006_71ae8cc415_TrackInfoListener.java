package com.brirenex.lagugheayoubi;

/**
 * A listener for retrieved track information.
 * Displays the track's details dialog on completion of the retrieval.
 *
 */

final class Audioplayer_1595942006_71ae8cc415_TrackInfoListener implements MetadataListener
{
    //  Reference to the activity within which this object was constructed.

    final Audioplayer_1595942006_71ae8cc415 this$0;
    final AudioItem val$item;

    /**
     * Constructor.
     */

    Audioplayer_1595942006_71ae8cc415_TrackInfoListener(Audioplayer_1595942006_71ae8cc415 activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    /*
     * Shows the track details dialog with the retrieved information.
     */

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 is removed before dialog 2 is shown, so the two are not displayed together.
        this$0.removeDialog(3);
        Audioplayer_1595942006_71ae8cc415.access$5300(this$0);

        this$0.detailTitle = val$item.title;

        // Null info leaves artist, album and genre as empty strings rather than null.
        if (info != null)
        {
            this$0.detailArtist = info.artist;
            this$0.detailAlbum = info.album;
            this$0.detailGenre = info.genre;
        }
        else
        {
            this$0.detailArtist = "";
            this$0.detailAlbum = "";
            this$0.detailGenre = "";
        }

        // The comment is always empty, and title and location always come from the item, not from
        // info.
        this$0.detailComment = "";
        this$0.detailLocation = val$item.url;
        Audioplayer_1595942006_71ae8cc415.access$5100(this$0);
        this$0.showTrackDetails = true;
        Audioplayer_1595942006_71ae8cc415.access$5500(this$0);
        this$0.showDialog(2);
    }
}
