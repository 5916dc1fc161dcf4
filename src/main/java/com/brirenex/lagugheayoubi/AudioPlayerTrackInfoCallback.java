/*
 * Metadata listener that copies the item's title and URL into the player once a lookup answers. It
 * takes artist, album and genre from the result, or blanks them when the result is null, then
 * swaps the lookup progress dialog for the track info dialog.
 */
package com.brirenex.lagugheayoubi;

final class AudioPlayerTrackInfoCallback implements MetadataListener {
	
	private final Audioplayer_1595941329_2f0729eb0d player;
	private final AudioItem item;
	
	AudioPlayerTrackInfoCallback(Audioplayer_1595941329_2f0729eb0d player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Progress dialog
		player.removeDialog(PlayerActivity.DIALOG_LOOKUP);
		player.removeTrackNotification();
		player.trackTitle = item.title;
		if (info != null) {
			player.trackArtist = info.artist;
			player.trackAlbum = info.album;
			player.trackGenre = info.genre;
		}
		else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackGenre = "";
		}
		player.trackComment = "";
		player.trackFileName = item.url;
		player.postTrackNotification();
		player.trackInfoReady = true;
		// Here the old info dialog is dropped after the fields change, not before them as in the
		// Runnable that uses the item alone.
		player.dropTrackInfoDialog();
		// Track info dialog
		player.showDialog(PlayerActivity.DIALOG_TRACK_INFO);
	}
}
