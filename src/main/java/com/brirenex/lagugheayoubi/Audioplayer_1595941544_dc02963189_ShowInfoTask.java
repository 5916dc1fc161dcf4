package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941544_dc02963189_ShowInfoTask
implements Runnable {
    final Audioplayer_1595941544_dc02963189 outer;
    final AudioItem val$item;

    Audioplayer_1595941544_dc02963189_ShowInfoTask(Audioplayer_1595941544_dc02963189 audioplayer_1595941544_dc02963189, AudioItem audioItem) {
        this.outer = audioplayer_1595941544_dc02963189;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // This is the path with no track info: the metadata fields are blanked, and only the title
        // and art come from the item.
        this.outer.removeDialog(3);
        Audioplayer_1595941544_dc02963189.access$5300(this.outer);
        Audioplayer_1595941544_dc02963189.access$5500(this.outer);
        this.outer.trackName = this.val$item.title;
        this.outer.artist = "";
        this.outer.album = "";
        this.outer.genre = "";
        this.outer.lyrics = "";
        this.outer.artUrl = this.val$item.imageUrl;
        Audioplayer_1595941544_dc02963189.access$5100(this.outer);
        // hasInfo is set even though the metadata is empty, so dialog 2 still opens.
        this.outer.hasInfo = true;
        this.outer.showDialog(2);
    }
}
