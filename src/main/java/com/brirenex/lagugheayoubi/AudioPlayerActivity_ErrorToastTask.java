/*
 * Ends a failed track lookup on the player screen by closing the lookup dialog and showing a long
 * toast in place of the info dialog.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

/**
 * An instance of this class is used as a Runnable
 * to report that no track info could be obtained
 */
final class AudioPlayerActivity_ErrorToastTask implements Runnable
{
    /**
     * Only the player is kept. This runnable changes no track fields and leaves any earlier
     * metadata in place.
     */
    final AudioPlayerActivity player;

    /**
     * Constructor - saves instance of the player class
     * @param   player  the player to show the message in
     */
    AudioPlayerActivity_ErrorToastTask( final AudioPlayerActivity player ) {
        // The player also serves as the Context the toast is made with.
        this.player = player;
    }

    /**
     * Removes the "searching" dialog and shows a message
     */
    @Override
    public final void run() {
        // remove the "searching" dialog
        this.player.removeDialog( PlayerActivity.DIALOG_LOOKUP );
        // and send a message we are unable to get track info
        Toast.makeText( this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
