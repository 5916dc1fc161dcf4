/*
 * Loads, expands and saves one shared playlist on the IntentService worker thread and reports each
 * outcome through local broadcasts. Each step also writes a status to shared preferences, so other
 * components can poll it through the static readers without binding. Load opens a named file,
 * checks its age and reads it; expand builds a larger playlist from four string-array resources on
 * top of the current one; save writes the current playlist to a file. Load and expand replace the
 * current playlist, which is held in a static field. Cancel intents act in onStartCommand, setting
 * flags and cancelling the loader and expander, which the worker checks after each step.
 */
package com.brirenex.lagugheayoubi;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService {
  private static final String PACKAGE = "com.brirenex.lagugheayoubi";
  /**
   * Part of every action, broadcast and preference-file name, so changing it orphans stored status
   * and stops matching any receiver built on the old names.
   */
  private static final String SERVICE_NAME = "Audioplayer_1595941073_224dbc25a2.PlaylistManager";
  private static final String ACTION_LOAD = PACKAGE + "." + SERVICE_NAME + ".action.LOAD";
  private static final String ACTION_EXPAND = PACKAGE + "." + SERVICE_NAME + ".action.EXPAND";
  private static final String ACTION_SAVE = PACKAGE + "." + SERVICE_NAME + ".action.SAVE";
  private static final String ACTION_CANCEL = PACKAGE + "." + SERVICE_NAME + ".action.CANCEL";
  /**
   * Extra keys use a fixed ".PlaylistManager" segment instead of SERVICE_NAME, so they stay the
   * same if SERVICE_NAME changes.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + ".PlaylistManager" + ".extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILENAME = PACKAGE + ".PlaylistManager" + ".extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = PACKAGE + ".PlaylistManager" + ".extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = PACKAGE + ".PlaylistManager" + ".extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + ".PlaylistManager" + ".extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE + ".PlaylistManager" + ".extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE + ".PlaylistManager" + ".extra.SAVE_AFTER_EXPANDING";
  private static final String SHAREDPREFNAME = PACKAGE + "." + SERVICE_NAME;
  private static final String SHAREDPREF_STATUS_KEY = "STATUS";
  private static final String EVENT_SAVED = PACKAGE + "." + SERVICE_NAME + ".broadcast.PLAYLIST_SAVED";
  private static final String EVENT_LOADED = PACKAGE + "." + SERVICE_NAME + ".broadcast.PLAYLIST_LOADED";
  private static final String EVENT_EXPANDED = PACKAGE + "." + SERVICE_NAME + ".broadcast.PLAYLIST_EXPANDED";
  private static final String EVENT_ERROR = PACKAGE + "." + SERVICE_NAME + ".broadcast.ERROR";
  private static final String EVENT_NOT_LOADED = PACKAGE + "." + SERVICE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
  private static final String EXTRA_STATUS = PACKAGE + ".PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
  private LocalBroadcastManager mManager;
  /**
   * In-memory copy of the persisted status; volatile because onDestroy runs on the main thread
   * while the worker thread writes it.
   */
  private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader mLoader;
  private volatile Playlist.PlaylistExpander mExpander;
  /**
   * Set on the main thread by a cancel intent; nothing shown clears it, so it stays set for the
   * rest of this service instance.
   */
  private volatile boolean mCancelled;

  /**
   * Static, so the playlist outlives the service instance, which stops once its intent queue is
   * empty.
   */
  private static Playlist mCurrentPlaylist;

  /**
   * A max age of 0 makes loadPlaylist accept a file of any age; without this extra the default is
   * one day.
   */
  static Intent createLoadIntent(Context c, String name) {
    Intent intent = new Intent(PlaylistManager.ACTION_LOAD, null, c, PlaylistManager.class);
    intent.putExtra(PlaylistManager.EXTRA_FILENAME, name);
    intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Updates memory and preferences together, so the in-process checks and the static readers
   * agree.
   */
  private void setStatus(PlaylistStatus status) {
    mStatus = status;
    saveStatus(SHAREDPREF_STATUS_KEY, status);
  }

  /**
   * valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus name; a
   * missing key yields UNKNOWN.
   */
  static PlaylistStatus readStatus(ContextWrapper c) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = c.getSharedPreferences(SHAREDPREFNAME, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(SHAREDPREF_STATUS_KEY)) {
      result = PlaylistStatus.valueOf(prefs.getString(SHAREDPREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }

  static Playlist getCurrentPlaylist() {
    return mCurrentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    mCurrentPlaylist = playlist;
  }

  static boolean isExpanding(ContextWrapper c) {
    PlaylistStatus status = PlaylistManager.readStatus(c);
    return (status == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper c) {
    PlaylistStatus status = PlaylistManager.readStatus(c);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }

  static boolean isSavingOrExpanding(ContextWrapper c) {
    PlaylistStatus status = PlaylistManager.readStatus(c);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }

  /**
   * commit writes synchronously, so the status is stored before the broadcast that usually
   * follows.
   */
  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(SHAREDPREFNAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString(key, status.name());
        prefsEditor.commit();
      }
    }
  }

  public PlaylistManager() {
    super("Audioplayer_1595941073_224dbc25a2_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // stop a running load, but let a save finish
    if (mStatus != PlaylistStatus.SAVING) {
      // Cancels the loader by setting its state directly, since the loader is only marked through
      // its state field.
      if (mLoader != null) {
        if ((mLoader.isReading() || mLoader.isWriting())) {
          mLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
      }
    }
    // The expander is cancelled whatever the status, unlike the loader, which is spared during a
    // save.
    if (mExpander != null) {
      if ((mExpander.isPending() || mExpander.isRunning())) {
        mExpander.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (PlaylistManager.ACTION_LOAD.equals(action)) {
        this.setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
        final long maxAgeMillisecs = intent.getLongExtra(
          PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
          AlarmManager.INTERVAL_DAY);
        // An empty or null name fails at once; sendErrorBroadcast then omits the filename extra
        // when it is null.
        if (filename == null || "".equals(filename)) {
          this.setStatus(PlaylistStatus.ERROR_LOADING);
          this.sendErrorBroadcast(filename, null);
        } else {
          Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);
          // Cancellation is checked only after loadPlaylist returns, so a cancelled job reports
          // CANCELLED_LOADING even if the file was read; an expander left over from an earlier
          // expand is checked too.
          if (this.mCancelled ||
              ((mLoader != null) && (mLoader.isCancelled())) ||
              ((mExpander != null) && (mExpander.isCancelled()))) {
            this.setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendErrorBroadcast(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(PlaylistManager.EVENT_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The current playlist is set before the broadcast, so receivers calling
              // getCurrentPlaylist see the new one.
              setCurrentPlaylist(playlist);
              broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
              broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
              mManager.sendBroadcast(broadcastIntent);
            }
          } else {
            // The playlist is null when the file was missing, stale or unreadable. The status
            // extra carries NOT_FOUND, STALE or ERROR_LOADING.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(PlaylistManager.EVENT_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(PlaylistManager.EXTRA_STATUS, mStatus.name());
            broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
            mManager.sendBroadcast(broadcastIntent);
          }
        }
      } else if (PlaylistManager.ACTION_EXPAND.equals(action)) {
        // EXPANDING is stored before the null check, so isExpanding is true during the whole job,
        // failed ones included.
        this.setStatus(PlaylistStatus.EXPANDING);
        final Playlist playlist = getCurrentPlaylist();
        if (playlist != null) {
          String originalPlaylistId = playlist.id;
          // A missing id defaults to 0, and getStringArray throws Resources.NotFoundException for
          // 0, so all four ids must be supplied.
          final int filesResId = intent.getIntExtra(
            PlaylistManager.EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(
            PlaylistManager.EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(
            PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(
            PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(
            PlaylistManager.EXTRA_FILENAME);
          // A null filename passes this test; savePlaylist then rejects it and reports
          // ERROR_SAVING.
          boolean save = !("".equals(filename)) && (intent.getBooleanExtra(
            PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));
          Playlist exPlaylist = null;
          // Cancellation here happens before any expander is built, so the original playlist stays
          // current.
          if (mCancelled) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.sendErrorBroadcast(null, playlist.id);
            return;
          } else if (playlist != null) {
            final Resources r = this.getResources();
            if (r != null) {
              // The expander keeps the original id and name and copies the remaining metadata
              // fields before adding the resource tracks.
              mExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (mExpander != null) {
                String[] files = r.getStringArray(filesResId);
                String[] titles = r.getStringArray(titlesResId);
                String[] descriptions = r.getStringArray(descriptionsResId);
                String[] trackTypes = r.getStringArray(trackTypesResId);
                mExpander.author = playlist.author;
                mExpander.artwork = playlist.artwork;
                mExpander.description = playlist.description;
                mExpander.category = playlist.category;
                exPlaylist = mExpander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A cancel that reached the expander during build wins over a result, even a non-null
          // one.
          if ((mExpander != null) && (mExpander.isCancelled())) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.sendErrorBroadcast(null, originalPlaylistId);
          } else if (exPlaylist != null) {
            this.setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist, which becomes current just below.
            AudioService.onPlaylistExpanded(exPlaylist);
            if (exPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(PlaylistManager.EVENT_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              setCurrentPlaylist(exPlaylist);
              broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, exPlaylist.id);
              mManager.sendBroadcast(broadcastIntent);
            }
            // Saving comes after the EXPANDED broadcast, so listeners get that event before SAVED
            // or the save error.
            if (save) {
              this.savePlaylist(exPlaylist, filename);
            }
          } else {
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.sendErrorBroadcast(null, originalPlaylistId);
          }
        } else {
          // No current playlist: the error broadcast carries neither a filename nor a playlist id.
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.sendErrorBroadcast(null, null);
        }
      } else if (PlaylistManager.ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again, then SAVED or ERROR_SAVING, and sends the matching
        // broadcast.
        this.setStatus(PlaylistStatus.SAVING);
        final Playlist playlist = getCurrentPlaylist();
        final String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
        this.savePlaylist(playlist, filename);
      } else if (PlaylistManager.ACTION_CANCEL.equals(action)) {
        // cancelling is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (PlaylistManager.ACTION_CANCEL.equals(action)) {
        // onStartCommand runs on the main thread before the intent is queued, so the cancel
        // reaches the running job instead of waiting behind it.
        mCancelled = true;
        if (mLoader != null) {
          mLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        if (mExpander != null) {
          mExpander.cancel();
        }
        // stopSelf leads to onDestroy, which cancels any loader or expander still active.
        this.stopSelf();
      }
    }
    // The cancel intent is still queued, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * The prefix shared by the action and broadcast names; extra keys do not use it.
   */
  public static String getPrefix() {
      return (PACKAGE + "." + SERVICE_NAME + ".");
  }

  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist result = null;
    mLoader = new Playlist.PlaylistLoader();
    if (mLoader != null) {
      try {
        // now is taken before open, so the time spent opening does not count toward the age.
        long now = System.currentTimeMillis();
        mLoader.open(this, filename);
        if (!mLoader.isCancelled() &&
            !mLoader.hasFailed()) {
          // Example: written at 10:00, checked at 10:30 with a one-day limit, the age of 30
          // minutes passes; a timestamp later than now gives a negative age, which counts as stale
          // unless the limit is 0 or less.
          long age = now - mLoader.timestamp;
          // a max age of zero or less accepts a playlist of any age
          if ((maxAgeMillisecs <= 0) ||
              ((age >= 0) && (age <= maxAgeMillisecs))) {
            // read runs only after the freshness check, so a stale file is opened but not read.
            result = mLoader.read(this);
            this.setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(result);
          } else {
            this.setStatus(PlaylistStatus.STALE);
          }
        } else if (mLoader.hasFailed()) {
          this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fnfe) {
        this.setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        this.setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return (result);
  }

  private void savePlaylist(Playlist playlist, String filename) {
    // Any failed guard or write falls through to the ERROR_SAVING status and the error broadcast
    // at the end.
    if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
      this.setStatus(PlaylistStatus.SAVING);
      // Replacing mLoader lets a cancel intent mark this writer, while onDestroy leaves it alone
      // because the status is SAVING.
      mLoader = new Playlist.PlaylistLoader(playlist);
      if (mLoader != null) {
        try {
          mLoader.write(this, filename);
          this.setStatus(PlaylistStatus.SAVED);
          this.sendSavedBroadcast(filename);
          // Returning here skips the error path below.
          return;
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
    this.setStatus(PlaylistStatus.ERROR_SAVING);
    this.sendErrorBroadcast(filename, null);
  }

  private void sendSavedBroadcast(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(PlaylistManager.EVENT_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
    mManager.sendBroadcast(broadcastIntent);
  }

  /**
   * The status extra is read from mStatus, so callers must set the failure status before calling
   * this.
   */
  private void sendErrorBroadcast(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(PlaylistManager.EVENT_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(PlaylistManager.EXTRA_STATUS, mStatus.name());
    if (filename != null) {
      broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
    }
    mManager.sendBroadcast(broadcastIntent);
  }
}
