package com.brirenex.lagugheayoubi;

import android.widget.Toast;

final class Audioplayer_1595941201_a9a26fae95_ErrorToastTask implements Runnable
{
    final Audioplayer_1595941201_a9a26fae95 owner;

    Audioplayer_1595941201_a9a26fae95_ErrorToastTask(final Audioplayer_1595941201_a9a26fae95 this$0) {
        super();
        this.owner = this$0;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
