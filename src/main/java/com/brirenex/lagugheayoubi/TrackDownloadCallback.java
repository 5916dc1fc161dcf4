/*
 * Hands the result of a track lookup for one AudioItem to the activity, and records the error
 * message there only when the code is UNREADABLE or NOT_FOUND.
 */
package com.brirenex.lagugheayoubi;

final class TrackDownloadCallback
	implements TrackLookup.ResultCallback
{
	final AudioplayerActivity owner;
	final AudioItem item;

	TrackDownloadCallback(AudioplayerActivity activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onResult(LookupResult result) {
		owner.onLookupResult(item, result);
	}

	@Override
	public final void onError(String errorMsg, int errorCode) {
		// Any other error code is dropped and leaves lookupError unchanged.
		if ((errorCode == TrackLookup.UNREADABLE) || (errorCode == TrackLookup.NOT_FOUND))
			owner.lookupError = errorMsg;
	}
}
