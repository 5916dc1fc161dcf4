/*
 * Closes the lookup dialog and shows a long toast saying track info could not be fetched, using
 * the outer activity as the toast's context.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class AudioplayerUnableToastRunnable implements Runnable {
	private final Audioplayer_1595941265_31d41e028b outer;
	AudioplayerUnableToastRunnable(Audioplayer_1595941265_31d41e028b outer_)
	{
		outer = outer_;
	}
	@Override
	public final void run() {
		outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
