/*
 * Runs playlist work on an IntentService worker thread, one intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND builds a new playlist from four string-array resources
 * plus the current playlist's details, and SAVE writes the current playlist to a file. Each step
 * records a status both in memory and in shared preferences, so other components can read it with
 * readStatus, and reports its outcome as a local broadcast. The current playlist is held in a
 * static field that LOAD and EXPAND replace and SAVE reads. CANCEL is handled in onStartCommand on
 * the main thread, where it sets a volatile flag and cancels the active loader or expander that
 * the worker checks.
 */
package com.brirenex.lagugheayoubi;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595939843_ce80a7cf2b_PlaylistManager extends IntentService
{
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast helper uses this manager, so it must be set before any intent is handled.
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // During SAVING the loader is left alone so a write in progress is not marked cancelled; in
    // any other status a read or write still running is flagged CANCELLED.
    if (status != PlaylistStatus.SAVING) {
      if ((loader != null) && (loader.isReading() || loader.isWriting())) {
        loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
      }
    }
    if ((expander != null) && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {

    // A null intent does nothing.
    if(intent != null){
      final String action = intent.getAction();
      if ("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");
        // Without the extra the maximum age is 86400000 ms, one day; createLoadIntent passes 0,
        // which turns the age check off in loadPlaylist.
        long maxAgeMillis = intent.getLongExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        Playlist currentPlaylist = null;
        // A null or empty filename is reported as ERROR_LOADING, and no loader is created.
        if ((filename != null) && (!"".equals(filename)))
        {
          currentPlaylist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation is checked after the load, through the service flag or the worker's own
          // state, so a cancelled load reports CANCELLED_LOADING and never publishes what it read.
          if ((cancelled) || (((loader != null) && (loader.isCancelled()))) || ((expander != null) && (expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        // A null playlist here means loadPlaylist left a status such as STALE, NOT_FOUND or
        // ERROR_LOADING, which the not-loaded broadcast carries.
        if (currentPlaylist != null)
        {
          if (currentPlaylist != null)
          {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadedIntent.addCategory("android.intent.category.DEFAULT");
            // The current playlist is set before the broadcast, so receivers that call
            // getCurrentPlaylist see the new one.
            setCurrentPlaylist(currentPlaylist);
            loadedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
            String playlistId = currentPlaylist.id;
            loadedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", playlistId);
            broadcastManager.sendBroadcast(loadedIntent);
          }
          return;
        }
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
        notLoadedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS", status.name());
        notLoadedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(notLoadedIntent);
      }
      else if ("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.action.EXPAND"
              .equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = getCurrentPlaylist();
        if (playlist != null)
        {
          String playlistId = playlist.id;
          // Each resource id must name a string array, because getStringArray is called on all
          // four, and a missing extra gives 0.
          int filesResId =
                  intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId =
                  intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId =
                  intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId =
                  intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String saveFilename = intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");

          boolean saveListener = false;
          // Only an empty filename skips the flag; a null one still reads it, and savePlaylist
          // then reports ERROR_SAVING.
          if (!"".equals(saveFilename)) {
            saveListener = intent.getBooleanExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          }
          Playlist exp = null;
          // Cancellation is checked before any resources are read.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The expander is stored in a field so that onStartCommand and onDestroy can cancel
              // it while it builds.
              expander =
                      new Playlist.PlaylistExpander(playlistId,
                              playlist.name);
              if (expander != null)
              {

                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The expanded playlist keeps the current one's id and name through the
                // constructor, and its description, artwork, author and category through these
                // fields.
                expander.description = playlist.description;
                expander.artwork = playlist.artwork;
                expander.author = playlist.author;
                expander.category = playlist.category;
                exp =
                        expander
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build();
              }
            }
          }
          // Cancellation is checked a second time, for a cancel that arrived while tracks were
          // added or built.
          if ((expander != null) && (expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (exp != null)
          {
            setStatus(PlaylistStatus.EXPANDED);

            // AudioService is given the expanded playlist, which also becomes the current
            // playlist below.
            AudioService.onPlaylistExpanded(exp);

            if (exp != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              // The expanded playlist replaces the current one before receivers are told.
              setCurrentPlaylist(exp);
              expandedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", exp.id);
              broadcastManager.sendBroadcast(expandedIntent);
            }
            // Saving runs after the expanded broadcast and moves the status from EXPANDED to
            // SAVING, then to SAVED or ERROR_SAVING.
            if (saveListener) {
              savePlaylist(exp, saveFilename);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // With no current playlist there is nothing to expand, so the error carries neither
          // filename nor id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // A null current playlist or a missing filename ends in ERROR_SAVING.
        savePlaylist(getCurrentPlaylist(),
                intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.action.CANCEL".equals(action)) {}
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      // Cancel is handled here, before the intent joins the worker queue, so it can reach a load
      // or expand that is already running.
      if ("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.action.CANCEL".equals(action))
      {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    // The intent is still passed on, so CANCEL is also queued and reaches onHandleIntent, where
    // its branch does nothing.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * These fields are written on the main thread by onStartCommand and onDestroy and read on the
   * worker thread, hence volatile.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  private volatile boolean cancelled;
  /**
   * Static, so it outlives any one service instance; later EXPAND and SAVE intents work on the
   * playlist most recently loaded or expanded in this process.
   */
  private static Playlist currentPlaylist;

  public static String getActionPrefix()
  {
    return "com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.";
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  static Intent createLoadIntent(Context context, String file)
  {
    // A maximum age of 0 makes loadPlaylist read the file whatever its timestamp.
    Intent intent = new Intent("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.action.LOAD", null, context,
            Audioplayer_1595939843_ce80a7cf2b_PlaylistManager.class);
    intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME",
            file);
    intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS",
            0L);
    return intent;
  }

  /**
   * These read the persisted status, so they work without a service instance; EXPANDING counts as
   * loading, and also as saving in isSaving.
   */
  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences =
            context.getSharedPreferences("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager", MODE_PRIVATE);
    // Only names written by writeStatus are expected here, because valueOf throws on any string
    // that is not a constant name.
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
              PlaylistStatus.UNKNOWN
                      .name()));
    }
    return status;
  }

  /**
   * The field feeds broadcastError's STATUS extra; the persisted copy feeds readStatus.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    writeStatus("STATUS", newStatus);
  }

  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);
      // The new loader replaces any earlier one, so onDestroy sees this one and, because the
      // status is SAVING, leaves it running.
      loader =
              new Playlist.PlaylistLoader(
                      playlist);
      if (loader != null)
      {
        try
        {
          loader.write(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
          return;
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        // Reached only when write threw an IOException, since success returns above.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }
  
  /**
   * Returns the playlist or null and leaves the reason in the status; the caller checks
   * cancellation itself.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try
      {
        // The time is taken before open, and age is that time minus the file's timestamp; with a
        // maximum of 86400000, a file 90000000 ms old is STALE and null is returned.
        long ts = System.currentTimeMillis();
        loader.open(this, filename);
        if ((!loader.isCancelled()) && (!loader.hasFailed()))
        {
          long age = ts - loader.timestamp;
          // A maximum of zero or less turns the age check off; a negative age, meaning a timestamp
          // later than now, counts as stale.
          if (maxAgeMillis <= 0L) {
            playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          } else if ((age < 0L) || (age > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
        }
        else if (loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is caught before IOException, its superclass, so a missing file
        // reads as NOT_FOUND.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastError(String filename, String playlistId)
  {
      Intent intent = new Intent();
      intent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager.broadcast.ERROR");
      intent.addCategory("android.intent.category.DEFAULT");
      // The STATUS extra is whatever setStatus last recorded, so callers must set the error status
      // before calling this.
      intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS", status.name());

      if (filename != null) {
        intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
      }
      if (playlistId != null) {
        intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }
      broadcastManager.sendBroadcast(intent);
  }

  private void writeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences sharedPreferences = getSharedPreferences(
            "com.brirenex.lagugheayoubi.Audioplayer_1595939843_ce80a7cf2b.PlaylistManager", 0);
    if(sharedPreferences != null){
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if(editor != null){
        editor.putString(key, status.name());
        // commit writes synchronously, so readStatus sees the new value as soon as this returns.
        editor.commit();
      }
    }
  }


  public Audioplayer_1595939843_ce80a7cf2b_PlaylistManager()
  {
    // The name passed here names the IntentService worker thread.
    super("Audioplayer_1595939843_ce80a7cf2b_PlaylistManager");
  }
}
