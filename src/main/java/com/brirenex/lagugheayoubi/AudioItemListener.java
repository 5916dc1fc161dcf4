/*
 * Forwards a track lookup result to the player together with the item it was made for, and records
 * the id of lookups that failed.
 */
package com.brirenex.lagugheayoubi;

final class AudioItemListener implements TrackLookup.ResultCallback {
  final Audioplayer_1595941948_93b0b884b1 player;
  final AudioItem item;

  AudioItemListener(Audioplayer_1595941948_93b0b884b1 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onResult(LookupResult result) {
    this.player.onLookupResult(this.item, result);
  }

  @Override
  public final void onError(String id, int error) {
    // Other error codes are dropped.
    if ((error == TrackLookup.UNREADABLE) || (error == TrackLookup.NOT_FOUND)) {
      this.player.failedTrackId = id;
    }
  }
}
