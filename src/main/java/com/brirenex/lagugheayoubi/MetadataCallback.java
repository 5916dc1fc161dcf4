/*
 * Listener that sets the player's track title and path from the audio item and takes artist, album
 * and year from the lookup, using empty strings when trackInfo is null. It marks the info as
 * ready, refreshes the display and then opens the track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class MetadataCallback implements MetadataListener {
	final AudioItem item;
	final Audioplayer_1595941657_e3a3eb0bae outer;
	
	MetadataCallback(final Audioplayer_1595941657_e3a3eb0bae outer, final AudioItem audioItem) {
		this.outer = outer;
		this.item = audioItem;
	
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
		
		this.outer.removeTrackNotification();
		
		this.outer.trackTitle = this.item.title;
		
		if (trackInfo != null) {
			this.outer.trackArtist = trackInfo.artist;
			this.outer.trackAlbum = trackInfo.album;
			this.outer.trackYear = trackInfo.year;
		
		} else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackYear = "";
		
		}
		
		// The comment is always cleared, whatever the lookup returned.
		this.outer.trackComment = "";
		this.outer.trackPath = this.item.url;
		
		this.outer.showTrackDisplays();
		
		this.outer.trackInfoReady = true;
		
		this.outer.refreshTrackDisplay();
		
		this.outer.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
	}
	
}
