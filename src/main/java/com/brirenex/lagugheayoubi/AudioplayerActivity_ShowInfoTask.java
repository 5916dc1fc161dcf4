package com.brirenex.lagugheayoubi;

final class AudioplayerActivity_ShowInfoTask implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity_ShowInfoTask(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Sets the same fields as a null result in AudioplayerActivity_TrackInfoListener, but access$5500 runs before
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
