package com.brirenex.lagugheayoubi;

/**
 * Told on the main thread what a track's tags say; info is null when nothing could be read.
 */
interface MetadataListener {
    void onTrackInfo(TrackInfo info);
}
