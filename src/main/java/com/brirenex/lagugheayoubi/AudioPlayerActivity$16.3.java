package com.brirenex.lagugheayoubi;

final class AudioPlayerActivity$16 implements TrackLookup.ResultCallback {
	final AudioPlayerActivity outer;
	final AudioItem item;

	AudioPlayerActivity$16(final AudioPlayerActivity outer2, final AudioItem item2) {
		outer = outer2;
		item = item2;
	}

	@Override
	public final void onResult(LookupResult lookup) {
		AudioPlayerActivity.access$3300(outer, item, lookup);
	}

	/**
	 * Only codes -3 and -1 store the reason; any other code leaves lookupError unchanged.
	 */
	@Override
	public final void onError(String reason, int error_code) {
		// Only these error codes keep their message.
		if (error_code == -3 || error_code == -1) {
			outer.lookupError = reason;
		}
	}
}
