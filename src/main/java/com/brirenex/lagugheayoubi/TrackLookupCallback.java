package com.brirenex.lagugheayoubi;

/**
 * Ties a lookup to the item it was started for, so the result reaches the player together with
 * that item.
 */
final class TrackLookupCallback implements TrackLookup.ResultCallback {
	final AudioItem item;
	final Audioplayer_1595941657_e3a3eb0bae outer;
	
	TrackLookupCallback(final Audioplayer_1595941657_e3a3eb0bae audioplayer_1595941657_e3a3eb0bae, final AudioItem audioItem) {
		this.outer = audioplayer_1595941657_e3a3eb0bae;
		this.item = audioItem;
	
	// TrackLookupCallback
	}
	
	@Override
	public final void onResult(final LookupResult result) {
		this.outer.onTrackInfo(this.item, result);
	
	// onResult
	}
	
	@Override
	public final void onError(final String message, final int errorCode) {
		// Only error codes -3 and -1 keep the message
		if ((errorCode == -3) || (errorCode == -1)) {
			this.outer.lookupMessage = message;
		
		// if
		}
	
	// onError
	}
	
// TrackLookupCallback
}
