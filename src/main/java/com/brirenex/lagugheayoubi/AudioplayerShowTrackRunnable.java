/*
 * Opens the track info dialog for one AudioItem without metadata. Only the title and location are
 * filled, and the other detail fields are blanked.
 */
package com.brirenex.lagugheayoubi;

final class AudioplayerShowTrackRunnable implements Runnable {
	private final Audioplayer_1595941265_31d41e028b outer;
	private final AudioItem item;
	AudioplayerShowTrackRunnable(Audioplayer_1595941265_31d41e028b outer_, AudioItem item_)
	{
		outer = outer_;
		item = item_;
	}
	@Override
	public final void run() {
		outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
		outer.removeTrackNotification();
        // The display is refreshed here before the detail fields are filled, which is the reverse
        // of the metadata listener's order.
        outer.refreshTrackDisplay();
		outer.detailsTitle = item.title;
		outer.detailsArtist = "";
		outer.detailsAlbum = "";
		outer.detailsGenre = "";
		outer.detailsComment = "";
		outer.detailsLocation = item.url;
		outer.showTrackImage();
		outer.showDetailsPending = true;
        outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
	}
};
