/*
 * Runnable that closes the lookup dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class LookupErrorToast implements Runnable {
	final Audioplayer_1595941657_e3a3eb0bae outer;
	
	LookupErrorToast(final Audioplayer_1595941657_e3a3eb0bae outer) {
		this.outer = outer;
	
	}
	
	@Override
	public final void run() {
		this.outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
		
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	
	}
	
}
