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
		AudioplayerActivity.access$3300(owner, item, result);
	}

	@Override
	public final void onError(String errorMsg, int errorCode) {
		// Only error codes -3 and -1 store the message on the activity; all other codes are
		// ignored.
		if ((errorCode == -3) || (errorCode == -1))
			owner.lookupError = errorMsg;
	}
}
