/*
 * Runnable that fills the player's track fields from the audio item alone, using its title and url
 * and leaving artist, album, year and comment empty. It then shows the track displays, marks the
 * track info as ready and opens the track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class EmptyTrackInfoTask implements Runnable {
	final AudioItem item;
	final Audioplayer_1595941657_e3a3eb0bae outer;
	
	EmptyTrackInfoTask(final Audioplayer_1595941657_e3a3eb0bae outer, final AudioItem audioItem) {
		this.outer = outer;
		this.item = audioItem;
	
	}
	
	@Override
	public final void run() {
		this.outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
		
		this.outer.removeTrackNotification();
		this.outer.refreshTrackDisplay();
		
		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackYear = "";
		this.outer.trackComment = "";
		this.outer.trackPath = this.item.url;
		
		this.outer.showTrackDisplays();
		
		this.outer.trackInfoReady = true;
		
		this.outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
	}
	
}
