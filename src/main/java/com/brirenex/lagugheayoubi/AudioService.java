/*
 * Plays a single track from a static playlist and index with one MediaPlayer per service instance.
 * play stores the playlist and index, then starts the service with the play action. onStartCommand
 * resets the player and prepares the track asynchronously, and onPrepared starts it. The pause
 * action toggles playback only once a track is prepared, and loads or expansions with the same
 * playlist id replace the static playlist.
 */
package com.brirenex.lagugheayoubi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays one track of a playlist at a time with MediaPlayer. The playlist it plays from is held
 * statically, so the playlist services can tell it about loads and expansions without binding.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
  private static final String PACKAGE = "com.brirenex.lagugheayoubi";
  static final String ACTION_PLAY = PACKAGE + ".AudioService.action.PLAY";
  static final String ACTION_PAUSE = PACKAGE + ".AudioService.action.PAUSE";

  private static Playlist sPlaylist;
  /**
   * Checked against the playlist's size in playCurrent; an index out of range plays nothing.
   */
  private static int sIndex;

  MediaPlayer player;
  /**
   * True only from onPrepared until completion, an error or the next reset, so pause requests
   * before then are ignored.
   */
  private boolean prepared;

  /** Makes playlist the service's and starts playing its track at index. */
  static synchronized void play(Context context, Playlist playlist, int index) {
    sPlaylist = playlist;
    sIndex = index;
    context.startService(new Intent(ACTION_PLAY, null, context, AudioService.class));
  }

  /** Pauses the playing track, or resumes a paused one. */
  static void togglePause(Context context) {
    context.startService(new Intent(ACTION_PAUSE, null, context, AudioService.class));
  }

  static synchronized Playlist getPlaylist() {
    return sPlaylist;
  }

  /** A newly loaded copy of the playlist being played takes its place. */
  static synchronized void onPlaylistLoaded(Playlist playlist) {
    // Only a playlist with a non-null id equal to the current one's replaces it; with nothing
    // playing, sPlaylist stays null.
    if (playlist != null && sPlaylist != null && playlist.id != null && playlist.id.equals(sPlaylist.id)) {
      sPlaylist = playlist;
    }
  }

  /** The expanded copy of the playlist being played takes its place, so its new tracks play. */
  static void onPlaylistExpanded(Playlist expanded) {
    onPlaylistLoaded(expanded);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    player = new MediaPlayer();
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    player.setOnPreparedListener(this);
    player.setOnCompletionListener(this);
    player.setOnErrorListener(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent is treated as having no action.
    String action = intent != null ? intent.getAction() : null;
    if (ACTION_PLAY.equals(action)) {
      playCurrent();
    } else if (ACTION_PAUSE.equals(action) && prepared) {
      if (player.isPlaying()) {
        player.pause();
      } else {
        player.start();
      }
    }
    return START_NOT_STICKY;
  }

  private void playCurrent() {
    Playlist playlist = getPlaylist();
    prepared = false;
    // reset returns the player to the idle state that setDataSource needs and stops any track
    // still playing.
    player.reset();
    if (playlist == null || sIndex < 0 || sIndex >= playlist.tracks.size()) {
      return;
    }
    try {
      player.setDataSource(playlist.tracks.get(sIndex).url);
      player.prepareAsync();
    } catch (IOException | RuntimeException e) {
      player.reset();
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    prepared = true;
    mp.start();
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    prepared = false;
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    prepared = false;
    mp.reset();
    // Returning true marks the error handled, so onCompletion is not called after it.
    return true;
  }

  @Override
  public void onDestroy() {
    player.release();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
