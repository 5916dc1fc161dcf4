/*
 * Ends a failed lookup on this screen by removing the lookup dialog and showing a long toast with
 * the unable_to_get_track_info string.
 */
package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941825_6d5dde4610_ErrorToastTask
    implements Runnable
{
    /**
     * The activity used for the dialog call and as the toast's context.
     */
    final Audioplayer_1595941825_6d5dde4610 outer;

    Audioplayer_1595941825_6d5dde4610_ErrorToastTask(Audioplayer_1595941825_6d5dde4610 audioplayer_1595941825_6d5dde4610)
    {
        outer = audioplayer_1595941825_6d5dde4610;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(PlayerActivity.DIALOG_LOOKUP);
        // Dialog 2 is not shown here, and the info fields stay
        // unchanged.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
