package com.brirenex.lagugheayoubi;

/**
 * The same display steps as the track info listener, but without looked-up data. Artist, album,
 * year and comment are always blank.
 */
final class Audioplayer_1595941890_193f161b14_ShowInfoTask implements Runnable {
    final Audioplayer_1595941890_193f161b14 owner;
    final AudioItem item;

    Audioplayer_1595941890_193f161b14_ShowInfoTask(Audioplayer_1595941890_193f161b14 trackInfoCardTxtListener, AudioItem audioItem) {
        owner = trackInfoCardTxtListener;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1595941890_193f161b14.access$5300(owner);
        Audioplayer_1595941890_193f161b14.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1595941890_193f161b14.access$5100(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
