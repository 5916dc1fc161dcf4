/*
 * Takes the metadata lookup result for one AudioItem and shows it in the outer activity. It closes
 * the lookup dialog and the track notification, and copies the title, artist, album, genre and URL
 * into the activity's detail fields. It then shows the track image, refreshes the display and
 * opens the track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class AudioplayerMetadataListener implements MetadataListener {
	private final Audioplayer_1595941265_31d41e028b outer;
	private final AudioItem item;
	AudioplayerMetadataListener(Audioplayer_1595941265_31d41e028b outer_, AudioItem item_)
	{
		outer = outer_;
		item = item_;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        outer.removeTrackNotification();
		outer.detailsTitle = item.title;
		// A null TrackInfo still opens the dialog, with artist, album and genre left blank.
		if (trackinfo != null) {
			outer.detailsArtist = trackinfo.artist;
			outer.detailsAlbum = trackinfo.album;
			outer.detailsGenre = trackinfo.genre;
		} else {
			outer.detailsArtist = "";
			outer.detailsAlbum = "";
			outer.detailsGenre = "";
		}
		outer.detailsComment = "";
		outer.detailsLocation = item.url;
		outer.showTrackImage();
		// The fields are set before refreshTrackDisplay and showDialog(2) so both see them.
		outer.showDetailsPending = true;
        outer.refreshTrackDisplay();
        outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
	}
};
