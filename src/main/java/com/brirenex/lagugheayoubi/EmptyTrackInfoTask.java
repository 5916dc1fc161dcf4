package com.brirenex.lagugheayoubi;

/**
 * Fills the track fields with the item's title and path only, leaving other metadata blank, then
 * swaps dialog 3 for dialog 2.
 */
final class EmptyTrackInfoTask implements Runnable {
	final AudioItem item;
	final Audioplayer_1595941657_e3a3eb0bae outer;
	
	EmptyTrackInfoTask(final Audioplayer_1595941657_e3a3eb0bae audioplayer_1595941657_e3a3eb0bae, final AudioItem audioItem) {
		this.outer = audioplayer_1595941657_e3a3eb0bae;
		this.item = audioItem;
	
	// EmptyTrackInfoTask
	}
	
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		
		this.outer.prepareTrack();
		this.outer.enableTrackInfo();
		
		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackYear = "";
		this.outer.trackComment = "";
		this.outer.trackPath = this.item.url;
		
		this.outer.setTrackDisplays();
		
		this.outer.trackInfoReady = true;
		
		this.outer.showDialog(2);
	// run
	}
	
// EmptyTrackInfoTask
}
