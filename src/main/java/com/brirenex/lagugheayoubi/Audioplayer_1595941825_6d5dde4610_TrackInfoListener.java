/*
 * Copies a track's read tags into the outer player screen's info fields, then refreshes that
 * screen, reposts the track notification and opens the track info dialog. Title and location
 * always come from the item captured at construction; only artist, album and genre come from the
 * tags.
 */
package com.brirenex.lagugheayoubi;

final class Audioplayer_1595941825_6d5dde4610_TrackInfoListener implements MetadataListener
{
    final Audioplayer_1595941825_6d5dde4610 outer;
    final AudioItem item;

    Audioplayer_1595941825_6d5dde4610_TrackInfoListener(Audioplayer_1595941825_6d5dde4610 audioplayer_1595941825_6d5dde4610, AudioItem audioitem)
    {
        outer = audioplayer_1595941825_6d5dde4610;
        item = audioitem;
    }

    /**
     * A null trackinfo leaves artist, album and genre empty, so only the title and location carry
     * data. The comment is always cleared. trackInfoReady is set before showDialog(2).
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        outer.removeTrackNotification();
        outer.infoTitle = item.title;
        if(trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoLocation = item.url;
        outer.postTrackNotification();
        outer.trackInfoReady = true;
        // In PlayerActivity, refreshTrackDisplay also removes any track info dialog built earlier,
        // so the showDialog call below builds a new one from these fields.
        outer.refreshTrackDisplay();
        outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
    }
}
