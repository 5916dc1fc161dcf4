package com.brirenex.lagugheayoubi;

/**
 * Fills the player's track fields from one item's metadata, then shows dialog 2 in place of dialog
 * 3.
 */
final class MetadataCallback implements MetadataListener {
	final AudioItem item;
	final Audioplayer_1595941657_e3a3eb0bae outer;
	
	MetadataCallback(final Audioplayer_1595941657_e3a3eb0bae audioplayer_1595941657_e3a3eb0bae, final AudioItem audioItem) {
		this.outer = audioplayer_1595941657_e3a3eb0bae;
		this.item = audioItem;
	
	// MetadataCallback
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		
		this.outer.prepareTrack();
		
		this.outer.trackTitle = this.item.title;
		
		if (trackInfo != null) {
			this.outer.trackArtist = trackInfo.artist;
			this.outer.trackAlbum = trackInfo.album;
			this.outer.trackYear = trackInfo.year;
		
		} else {
			// Missing metadata blanks these fields so nothing from a previous track remains.
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackYear = "";
		
		// If
		}
		
		this.outer.trackComment = "";
		this.outer.trackPath = this.item.url;
		
		this.outer.setTrackDisplays();
		
		// Set only after the displays are filled.
		this.outer.trackInfoReady = true;
		
		this.outer.enableTrackInfo();
		
		this.outer.showDialog(2);
	// onTrackInfo
	}
	
// MetadataCallback
}
