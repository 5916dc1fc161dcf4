/*
 * Lookup callback bound to one audio item: a result is passed to the player's onLookupResult
 * together with that item, while an error only records its message.
 */
package com.brirenex.lagugheayoubi;

final class TrackLookupCallback implements TrackLookup.ResultCallback {
	final AudioItem item;
	final Audioplayer_1595941657_e3a3eb0bae outer;
	
	TrackLookupCallback(final Audioplayer_1595941657_e3a3eb0bae outer, final AudioItem audioItem) {
		this.outer = outer;
		this.item = audioItem;
	
	}
	
	@Override
	public final void onResult(final LookupResult result) {
		this.outer.onLookupResult(this.item, result);
	
	}
	
	/**
	 * An error never touches the player except through lookupMessage; for a code outside the two
	 * tested, lookupMessage keeps its earlier value.
	 */
	@Override
	public final void onError(final String message, final int errorCode) {
		// Only error codes -3 and -1 keep the message
		if ((errorCode == TrackLookup.UNREADABLE) || (errorCode == TrackLookup.NOT_FOUND)) {
			this.outer.lookupMessage = message;
		
		}
	
	}
	
}
