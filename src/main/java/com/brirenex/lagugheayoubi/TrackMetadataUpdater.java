/*
 * Runnable that fills the activity's track fields from the item alone, with artist, album, genre
 * and comment blank, reposts the notification and opens the track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class TrackMetadataUpdater
	implements Runnable
{
	final AudioplayerActivity owner;
	final AudioItem item;

	TrackMetadataUpdater(AudioplayerActivity activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(PlayerActivity.DIALOG_LOOKUP);
		owner.removeTrackNotification();
		// The display is refreshed here, before the fields are set and before trackInfoLoaded
		// becomes true.
		owner.refreshTrackDisplay();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackPath = item.url;
		owner.postTrackNotification();
		owner.trackInfoLoaded = true;
		owner.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
	}
}
