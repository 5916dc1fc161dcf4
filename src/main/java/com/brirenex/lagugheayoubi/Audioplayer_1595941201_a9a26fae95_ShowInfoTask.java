package com.brirenex.lagugheayoubi;

/**
 * Shows the details dialog for the item with empty tag fields. Only the key and file name are
 * filled in.
 */
final class Audioplayer_1595941201_a9a26fae95_ShowInfoTask implements Runnable
{
    final Audioplayer_1595941201_a9a26fae95 owner;
    final AudioItem item;

    Audioplayer_1595941201_a9a26fae95_ShowInfoTask(final Audioplayer_1595941201_a9a26fae95 this$0, final AudioItem val$item) {
        super();
        this.owner = this$0;
        this.item = val$item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1595941201_a9a26fae95.access$5300(this.owner);
        Audioplayer_1595941201_a9a26fae95.access$5500(this.owner);
        this.owner.resultKey = this.item.url;
        // Cleared, so values from a previously shown item do not carry over into the dialog.
        this.owner.infoTitle = "";
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoComment = "";
        this.owner.infoFileName = this.item.url;
        Audioplayer_1595941201_a9a26fae95.access$5100(this.owner);
        this.owner.showDetails = true;
        this.owner.showDialog(2);
    }
}
