/*
 * Passes track-lookup outcomes for one AudioItem to the outer activity. Results go to
 * onLookupResult, and only UNREADABLE or NOT_FOUND errors store their message in lookupError.
 */
package com.brirenex.lagugheayoubi;

final class AudioplayerResultCallback implements TrackLookup.ResultCallback {
	private final Audioplayer_1595941265_31d41e028b outer;
	private final AudioItem item;
	AudioplayerResultCallback(Audioplayer_1595941265_31d41e028b outer_, AudioItem item_)
	{
		outer = outer_;
		item = item_;
	}
	@Override
	public final void onError(String message, int errorCode) {
		switch (errorCode) {
		case TrackLookup.UNREADABLE:
		case TrackLookup.NOT_FOUND:
			outer.lookupError = message; 
		}
	}
	@Override
	public final void onResult(LookupResult lookupResult) {
		outer.onLookupResult(item, lookupResult);
	}
};
