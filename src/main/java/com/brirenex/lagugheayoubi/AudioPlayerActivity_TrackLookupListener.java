/*
 * Forwards a track search's outcome for one item to the player. Results go straight to
 * onLookupResult together with the item. An error only records its message in lookupError, and
 * only when the code is UNREADABLE or NOT_FOUND.
 */
package com.brirenex.lagugheayoubi;

/**
 * An instance of this class is used as the callback for track result
 * lookups
 */
final class AudioPlayerActivity_TrackLookupListener implements TrackLookup.ResultCallback
{
    /**
     * The player is held for as long as the lookup keeps this listener.
     */
    final AudioPlayerActivity player;
    /**
     * Handed back with every result so the player knows which track the result belongs to.
     */
    final AudioItem item;

    /**
     * Constructor - saves instance of the player class which is
     * necessary to store results and also the item we need results for
     * @param   player  the player that handles the results
     * @param   item    the item the results belong to
     */
    AudioPlayerActivity_TrackLookupListener( final AudioPlayerActivity player, final AudioItem item ) {
        this.player = player;
        this.item = item;
    }

    /**
     * Called when a track result lookup completes
     * @param   result  object containing the result(s) of the track search
     */
    @Override
    public final void onResult( final LookupResult result ) {
        // process the results
        this.player.onLookupResult( this.item, result );
    }

    /**
     * Called if there is an error while obtaining results
     * @param   errMsg      string containing the error
     * @param   errCode     the error code; the message is kept for -1 and -3
     */
    @Override
    public final void onError( final String errMsg, final int errCode ) {
        // Only codes -1 and -3 store the message on the player. Every other error is dropped with
        // no state change.
        if ( ( errCode == TrackLookup.UNREADABLE ) || ( errCode == TrackLookup.NOT_FOUND ) ) {
            // Only the message is kept, not the code, and nothing is shown here. lookupMessage
            // returns it later until clearLookupMessage resets it.
            this.player.lookupError = errMsg;
        }
    }
}
