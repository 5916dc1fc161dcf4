package com.brirenex.lagugheayoubi;

/**
 * Shows the track details dialog with empty track details.
 *
 */

final class Audioplayer_1595942006_71ae8cc415_ShowInfoTask
    implements Runnable
{
    //  Reference to the audio player activity.

    final Audioplayer_1595942006_71ae8cc415 this$0;
    final AudioItem val$item;

    /**
     * Constructor.
     */

    Audioplayer_1595942006_71ae8cc415_ShowInfoTask(Audioplayer_1595942006_71ae8cc415 activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        // This is the same sequence as the metadata listener, with every retrieved field left
        // empty. access$5500 runs here before the fields are set.
        this$0.removeDialog(3);
        Audioplayer_1595942006_71ae8cc415.access$5300(this$0);
        Audioplayer_1595942006_71ae8cc415.access$5500(this$0);
        // val$item must be non-null; its title and location are read without a check.
        this$0.detailTitle = val$item.title;
        this$0.detailArtist = "";
        this$0.detailAlbum = "";
        this$0.detailGenre = "";
        this$0.detailComment = "";
        this$0.detailLocation = val$item.url;
        Audioplayer_1595942006_71ae8cc415.access$5100(this$0);
        this$0.showTrackDetails = true;
        this$0.showDialog(2);
    }
}
