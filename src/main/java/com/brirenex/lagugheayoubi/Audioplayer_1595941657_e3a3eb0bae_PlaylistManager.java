/*
 * Runs playlist work one request at a time on the IntentService worker thread. LOAD reads a
 * playlist file. EXPAND builds a fuller playlist from string-array resources on top of the last
 * kept one. SAVE writes the kept playlist to a file. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, which the static helpers read back. Results go
 * out as local broadcasts, and the static loadedPlaylist, set when a load or expand is broadcast,
 * is what EXPAND and SAVE work on. CANCEL is caught in onStartCommand, which flags the shared
 * loader and expander.
 */
package com.brirenex.lagugheayoubi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595941657_e3a3eb0bae_PlaylistManager extends IntentService {

   private static final String ACTION_LOAD = "com.brirenex.lagugheayoubi.Audioplayer_1595941657_e3a3eb0bae.PlaylistManager.action.LOAD";
   private static final String ACTION_SAVE = "com.brirenex.lagugheayoubi.Audioplayer_1595941657_e3a3eb0bae.PlaylistManager.action.SAVE";
   private static final String ACTION_CANCEL = "com.brirenex.lagugheayoubi.Audioplayer_1595941657_e3a3eb0bae.PlaylistManager.action.CANCEL";
   private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lagugheayoubi.Audioplayer_1595941657_e3a3eb0bae.PlaylistManager.broadcast.PLAYLIST_LOADED";
   private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lagugheayoubi.Audioplayer_1595941657_e3a3eb0bae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lagugheayoubi.Audioplayer_1595941657_e3a3eb0bae.PlaylistManager.broadcast.PLAYLIST_SAVED";
   private static final String BROADCAST_ERROR = "com.brirenex.lagugheayoubi.Audioplayer_1595941657_e3a3eb0bae.PlaylistManager.broadcast.ERROR";
   private static final String EXTRA_FILENAME = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME";
   private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_STATUS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS";
   private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID";
   /**
    * Set by loadPlaylist and savePlaylist on the worker thread and marked CANCELLED from
    * onStartCommand or onDestroy on the main thread, hence volatile so each thread sees the
    * other's writes.
    */
   private volatile Playlist.PlaylistLoader playlistFile;
   /**
    * Static so it outlives one service instance; it is the playlist EXPAND expands and SAVE
    * writes, and stays null until a load or expand is broadcast or setLoadedPlaylist is called.
    */
   private static Playlist loadedPlaylist = null;
   static Intent createLoadIntent(Context context, String filename) {
      final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595941657_e3a3eb0bae_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      // A max age of 0 turns off the staleness check in loadPlaylist, which runs only for values
      // above 0; without this extra onHandleIntent would fall back to 86400000 ms, one day.
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }

   /**
    * Returns null on cancel, loader failure, stale file, missing file or IO error. STALE,
    * NOT_FOUND and ERROR_LOADING, also for a loader failure, are set here; on cancel the status
    * stays as it was.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillis) {
      // Stays null, so every early return below hands back null; only the successful read returns
      // a playlist.
      final Playlist playlist = null;
      playlistFile = new Playlist.PlaylistLoader();
      if (playlistFile != null) {
         try {
            // Taken before open so the age is measured from when the request started, not from
            // after the file was opened.
            final long now = System.currentTimeMillis();
            playlistFile.open(this, filename);
            // A cancel flagged from onStartCommand returns null without a status change, leaving
            // LOADING for onHandleIntent to turn into CANCELLED_LOADING.
            if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
               if (playlistFile.hasFailed()) {
                  setStatus(PlaylistStatus.ERROR_LOADING);
               }
               return playlist;
            }
            long age = now - playlistFile.timestamp;
            // A negative age, a timestamp later than now, also counts as stale. Example:
            // maxAgeMillis 86400000 and a file stamped 90000000 ms ago gives age 90000000, above
            // the limit, so STALE and null.
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
               setStatus(PlaylistStatus.STALE);
               return playlist;
            }
            // This local shadows the static loadedPlaylist, which is set only later by
            // broadcastPlaylistLoaded.
            final Playlist loadedPlaylist = playlistFile.read(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before onHandleIntent sends the loaded broadcast.
            AudioService.onPlaylistLoaded(loadedPlaylist);
            return loadedPlaylist;
         }
         catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException and is caught first, so a missing
            // file gets NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }

   /**
    * Ends with a dot; readStatus and saveStatus drop that last character to name their
    * SharedPreferences file, so both must keep deriving it from this same string.
    */
   public static String getActionPrefix() {
      return "com.brirenex.lagugheayoubi.Audioplayer_1595941657_e3a3eb0bae.PlaylistManager.";
   }

   static void setLoadedPlaylist(Playlist playlist) {
      loadedPlaylist = playlist;
   }

   static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
      final String SHARED_PREFS_KEY_STATUS = "STATUS";

      final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
      final SharedPreferences prefsPlaylistManager = contextWrapper.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), MODE_PRIVATE);
      if (prefsPlaylistManager != null) {
         if (prefsPlaylistManager.contains(SHARED_PREFS_KEY_STATUS)) {
            // Values come from saveStatus as enum names, so valueOf maps them back; a stored
            // string that is not a PlaylistStatus name would make valueOf throw
            // IllegalArgumentException.
            return PlaylistStatus.valueOf(prefsPlaylistManager.getString(SHARED_PREFS_KEY_STATUS, defaultStatus.name()));
         }
      }
      return defaultStatus;
   }

   public Audioplayer_1595941657_e3a3eb0bae_PlaylistManager() {
      super("Audioplayer_1595941657_e3a3eb0bae_PlaylistManager");
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Every broadcast helper sends through this field, so they rely on onCreate having run
      // first.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      //Cancel loading if necessary
      if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isReading() || playlistFile.isWriting())) {
         // Skipped while status is SAVING, so destroying the service does not flag a file write as
         // cancelled.
         playlistFile.state = Playlist.PlaylistLoader.FileState.CANCELLED;
      }
      // Only an expander that has not finished yet is cancelled.
      if (expander != null && (expander.isPending() || expander.isRunning())) {
         expander.cancel();
      }
      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      // IntentService calls this on one worker thread, one intent at a time, in arrival order.
      if (intent != null) {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // 86400000 ms is one day, used only when the intent lacks the extra; createLoadIntent
            // always sets 0.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // Null and empty names fail at once with ERROR_LOADING, sent as a general error rather
            // than a not-loaded broadcast.
            if (filename == null || "".equals(filename)) {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
               return;
            }
            else {
               final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
               // Three cancel sources are checked: the flag set in onStartCommand, the loader's
               // own state and the expander. Any of them wins over a playlist that did load.
               if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
                  return;
               }
               else if (loadedPlaylist != null) {
                  broadcastPlaylistLoaded(loadedPlaylist, filename);
               }
               else {
                  // Reached for stale, missing or unreadable files; status then holds the reason
                  // set in loadPlaylist.
                  broadcastPlaylistNotLoaded(filename);
               }
            }
         }
         else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Read once so the rest of this branch works on one playlist even if the static field
            // changes meanwhile.
            final Playlist playlist = loadedPlaylist;
            if (playlist == null) {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
               return;
            }
            final String playlistId = playlist.id;
            // A missing resource id extra gives 0, and getStringArray throws
            // Resources.NotFoundException for an id that does not exist.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: an empty filename gives false and no save; a missing filename, null, gives
            // true when the flag is set, and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expandedPlaylist = null;
            // A cancel already received stops here, before any resources are read.
            if (cancelled) {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, playlist.id);
               return;
            }
            else if (playlist != null) {
               final Resources resources = getResources();
               if (resources != null) {
                  // The expander keeps the source id and name, and the lines below copy the other
                  // metadata, so the built playlist takes all of these from the source.
                  expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                  if (expander != null) {
                     final String[] files = resources.getStringArray(filesResId);
                     final String[] titles = resources.getStringArray(titlesResId);
                     final String[] descriptions = resources.getStringArray(descriptionsResId);
                     final String[] trackTypes = resources.getStringArray(trackTypesResId);
                     // Local copy of the volatile field so every call below uses the same expander
                     // even if the field is reassigned.
                     final Playlist.PlaylistExpander playlistExpander = expander;
                     playlistExpander.description = playlist.description;
                     playlistExpander.category = playlist.category;
                     playlistExpander.author = playlist.author;
                     playlistExpander.artwork = playlist.artwork;
                     expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                  }
               }
            }
            // A cancel during addTracks or build wins even when build returned a playlist.
            if (expander != null && expander.isCancelled()) {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, playlistId);
               return;
            }
            if (expandedPlaylist != null) {
               setStatus(PlaylistStatus.EXPANDED);
               // AudioService gets the expanded playlist, the same one the broadcast carries.
               AudioService.onPlaylistExpanded(expandedPlaylist);
               // broadcastPlaylistExpanded also replaces the static loadedPlaylist, so a later
               // SAVE or EXPAND uses the expanded playlist.
               broadcastPlaylistExpanded(expandedPlaylist);
               if (saveAfterExpanding) {
                  // Runs on this same worker thread, so its status and broadcast come after the
                  // expanded broadcast.
                  savePlaylist(expandedPlaylist, filename);
               }
            }
            else {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, playlistId);
            }
         }
         else if (ACTION_SAVE.equals(action)) {
            // Set here so onDestroy does not cancel the write; savePlaylist sets it again, which
            // the expand path relies on.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Writes whatever was last loaded or expanded; with nothing kept yet the playlist is
            // null and savePlaylist reports ERROR_SAVING.
            savePlaylist(loadedPlaylist, filename);
         }
         else if (ACTION_CANCEL.equals(action)) {
            //Cancelling is handled in onStartCommand
         }
      }
   }

   /**
    * Mirrors the value saved in SharedPreferences; onDestroy reads it on the main thread while
    * onHandleIntent writes it on the worker thread, hence volatile.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Set in onStartCommand on the main thread and read by the LOAD and EXPAND branches on the
    * worker thread.
    */
   private volatile boolean cancelled;
   private LocalBroadcastManager broadcastManager;

   private void setStatus(PlaylistStatus status) {
      this.status = status;
      // The field is written first, then committed, so readStatus in other components sees the new
      // state as soon as this returns.
      saveStatus("STATUS", status);
   }

   static boolean isExpanding(ContextWrapper contextWrapper) {
      return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoading(ContextWrapper contextWrapper) {
      final PlaylistStatus status = readStatus(contextWrapper);
      // EXPANDING counts as loading too.
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isSaving(ContextWrapper contextWrapper) {
      final PlaylistStatus status = readStatus(contextWrapper);
      // True for SAVING and also for EXPANDING.
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
      // Does nothing for null; onHandleIntent calls it only with a non-null playlist.
      if (playlist != null) {
         final Intent intent = new Intent();
         intent.setAction(BROADCAST_PLAYLIST_LOADED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         setLoadedPlaylist(playlist);  //Keep the loaded playlist available through getLoadedPlaylist()
         intent.putExtra(EXTRA_FILENAME, filename);
         intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcastManager.sendBroadcast(intent);
      }
   }

   private void broadcastPlaylistNotLoaded(String filename) {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Carries the reason: STALE, NOT_FOUND or ERROR_LOADING. It stays LOADING when the loader
      // was cancelled.
      intent.putExtra(EXTRA_STATUS, status.name());
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(intent);
   }

   private void broadcastError(String filename, String playlistId) {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Status names the failed step, such as ERROR_SAVING or CANCELLED_EXPANDING; filename and
      // playlist id are added only when known, so receivers must allow either to be absent.
      intent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null) {
         intent.putExtra(EXTRA_FILENAME, filename);
      }
      if (playlistId != null) {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      broadcastManager.sendBroadcast(intent);
   }

   private void broadcastPlaylistSaved(String filename) {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(intent);
   }

   private void saveStatus(String key, PlaylistStatus value) {
      final SharedPreferences prefsPlaylistManager = this.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), MODE_PRIVATE);
      if (prefsPlaylistManager != null) {
         final SharedPreferences.Editor editor = prefsPlaylistManager.edit();
         if (editor != null) {
            editor.putString(key, value.name());
            // commit writes synchronously, so the status is stored before the next step of
            // onHandleIntent runs.
            editor.commit();
         }
      }
   }

   private void savePlaylist(Playlist playlist, String filename) {
      // Checked before the loader is touched, so a bad request never replaces playlistFile.
      if (playlist == null || filename == null || "".equals(filename)) {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
         return;
      }
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader used by LOAD, so a later CANCEL or onDestroy acts on this writer.
      playlistFile = new Playlist.PlaylistLoader(playlist);
      if (playlistFile == null) {
         return;
      }
      try {
         // SAVED and the saved broadcast follow only a write that returned without IOException.
         playlistFile.write(this, filename);
         setStatus(PlaylistStatus.SAVED);
         broadcastPlaylistSaved(filename);
      }
      catch (IOException e) {
         e.printStackTrace();
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
   }

   private static final String ACTION_EXPAND = "com.brirenex.lagugheayoubi.Audioplayer_1595941657_e3a3eb0bae.PlaylistManager.action.EXPAND";
   private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lagugheayoubi.Audioplayer_1595941657_e3a3eb0bae.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   private static final String EXTRA_FILES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   /**
    * Volatile because onStartCommand and onDestroy cancel it from the main thread while EXPAND
    * builds with it on the worker thread.
    */
   private volatile Playlist.PlaylistExpander expander;

   private void broadcastPlaylistExpanded(Playlist playlist) {
      if (playlist != null) {
         final Intent intent = new Intent();
         intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         // Makes the expanded playlist the one later EXPAND and SAVE requests use.
         setLoadedPlaylist(playlist);
         intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcastManager.sendBroadcast(intent);
      }
   }

   /**
    * Returns the static playlist shared across service instances; null until a load or expand has
    * been broadcast or setLoadedPlaylist was called.
    */
   static Playlist getLoadedPlaylist() {
      return loadedPlaylist;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null) {
         if (ACTION_CANCEL.equals(intent.getAction())) {
            // Runs on the main thread as soon as CANCEL arrives, so work already running on the
            // worker thread can see the flag.
            cancelled = true;
            //Cancel loading if necessary
            if (playlistFile != null) {
               playlistFile.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
            if (expander != null) {
               expander.cancel();
            }
            // Ending the service leads to onDestroy, which repeats its own cancel checks.
            stopSelf();
         }
      }
      // The CANCEL intent is still passed to super like any other; its onHandleIntent branch does
      // nothing.
      return super.onStartCommand(intent, flags, startId);
   }
}
