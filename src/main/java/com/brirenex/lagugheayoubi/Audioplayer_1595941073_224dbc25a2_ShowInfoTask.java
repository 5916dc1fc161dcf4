package com.brirenex.lagugheayoubi;

/**
 * Builds the info dialog from the captured item alone, with artist, album, year and comment left
 * empty.
 */
final class Audioplayer_1595941073_224dbc25a2_ShowInfoTask implements Runnable {
    final Audioplayer_1595941073_224dbc25a2 this$0;
    final AudioItem val$current;

    Audioplayer_1595941073_224dbc25a2_ShowInfoTask(Audioplayer_1595941073_224dbc25a2 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$current = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1595941073_224dbc25a2.access$5300(this.this$0);
        Audioplayer_1595941073_224dbc25a2.access$5500(this.this$0);
        // Title and path come from the item captured when this was created, not from the current
        // one.
        this.this$0.infoTitle = this.val$current.title;
        this.this$0.infoArtist = this.this$0.infoAlbum = this.this$0.infoYear = this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$current.url;
        Audioplayer_1595941073_224dbc25a2.access$5100(this.this$0);
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
