package com.brirenex.lagugheayoubi;

/**
 * Lookup callback bound to the activity and the item that was current when the lookup started.
 */
final class Audioplayer_1595941073_224dbc25a2_TrackLookupListener implements TrackLookup.ResultCallback {
    final Audioplayer_1595941073_224dbc25a2 this$0;
    final AudioItem val$current;

    Audioplayer_1595941073_224dbc25a2_TrackLookupListener(Audioplayer_1595941073_224dbc25a2 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$current = item;
    }

    @Override
    public final void onResult(LookupResult result) {
        Audioplayer_1595941073_224dbc25a2.access$3300(this.this$0, this.val$current, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; any other error code is ignored.
        if(code == -3 || code == -1) {
            this.this$0.lookupError = message;
        }

    }
}
