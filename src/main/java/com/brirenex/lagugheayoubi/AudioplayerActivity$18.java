package com.brirenex.lagugheayoubi;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Sets the same fields as a null result in AudioplayerActivity$17, but access$5500 runs before
     * trackInfoAvailable becomes true.
     */
    @Override
    final public void run() {
        outer.removeDialog(3);
        AudioplayerActivity.access$5300(outer);
        AudioplayerActivity.access$5500(outer);

        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackArtworkUrl = "";
        outer.trackDetails = "";
        outer.trackDescription = item.description;
        AudioplayerActivity.access$5100(outer);
        outer.trackInfoAvailable = true;
        outer.showDialog(2);
    }

}
