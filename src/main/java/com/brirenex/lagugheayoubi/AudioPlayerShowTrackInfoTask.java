/*
 * Runnable that shows track info built only from the audio item: the title and URL are copied, the
 * other fields are blanked, and the lookup progress dialog gives way to the track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class AudioPlayerShowTrackInfoTask implements Runnable {
	
	private final Audioplayer_1595941329_2f0729eb0d player;
	private final AudioItem item;
	
	AudioPlayerShowTrackInfoTask(Audioplayer_1595941329_2f0729eb0d player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Progress dialog
		player.removeDialog(PlayerActivity.DIALOG_LOOKUP);
		player.removeTrackNotification();
		player.dropTrackInfoDialog();
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackGenre = "";
		player.trackComment = "";
		player.trackFileName = item.url;
		player.postTrackNotification();
		// The flag is raised only after every field is written and the notification is posted
		// again.
		player.trackInfoReady = true;
		// Track info dialog
		player.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
	}

}
