/*
 * Lookup callback bound to one audio item. Results go straight to the player's onLookupResult, and
 * error messages are kept in player.lookupError only for the unreadable and not-found codes.
 */
package com.brirenex.lagugheayoubi;

final class AudioPlayerTrackLookupCallback implements TrackLookup.ResultCallback {
	
	private final Audioplayer_1595941329_2f0729eb0d player;
	private final AudioItem item;
	
	AudioPlayerTrackLookupCallback(Audioplayer_1595941329_2f0729eb0d player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onResult(LookupResult result) {
    	player.onLookupResult(item, result);
    }

	@Override
	public final void onError(String errorMessage, int errorCode) {
		// Any other code leaves lookupError as it was.
		if (errorCode == TrackLookup.UNREADABLE || 
				errorCode == TrackLookup.NOT_FOUND) {
			player.lookupError = errorMessage;
		}
    }

}
