/*
 * Runnable that closes the lookup dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class TrackInfoErrorNotifier
	implements Runnable
{
	final AudioplayerActivity owner;

	TrackInfoErrorNotifier(AudioplayerActivity activity)
	{
		owner = activity;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(PlayerActivity.DIALOG_LOOKUP);
		// No track dialog follows.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
