package com.brirenex.lagugheayoubi;

/**
 * Fills the activity's info fields from the metadata for the captured item and then shows dialog
 * 2.
 */
final class Audioplayer_1595941073_224dbc25a2_TrackInfoListener implements MetadataListener {
    final Audioplayer_1595941073_224dbc25a2 this$0;
    final AudioItem val$current;

    Audioplayer_1595941073_224dbc25a2_TrackInfoListener(Audioplayer_1595941073_224dbc25a2 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$current = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.this$0.removeDialog(3);
        Audioplayer_1595941073_224dbc25a2.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$current.title;
        // Null info leaves artist, album and year empty, so the dialog can still show the title
        // and path.
        if(info != null) {
            this.this$0.infoArtist = info.artist;
            this.this$0.infoAlbum = info.album;
            this.this$0.infoYear = info.year;
        } else {
            this.this$0.infoArtist = this.this$0.infoAlbum = this.this$0.infoYear = "";
        }

        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$current.url;
        Audioplayer_1595941073_224dbc25a2.access$5100(this.this$0);
        // Set before showDialog(2), so the dialog finds the fields filled.
        this.this$0.infoReady = true;
        Audioplayer_1595941073_224dbc25a2.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
