/*
 * Runnable that ends a failed track info lookup by removing the progress dialog and showing a long
 * toast with the error message.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class AudioPlayerTrackInfoErrorTask implements Runnable {
	
	private final Audioplayer_1595941329_2f0729eb0d player;
	
	AudioPlayerTrackInfoErrorTask(Audioplayer_1595941329_2f0729eb0d player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// Progress dialog
		player.removeDialog(PlayerActivity.DIALOG_LOOKUP);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
