/*
 * Runs playlist work on a background queue, one request at a time: LOAD reads a stored playlist,
 * EXPAND builds a fuller playlist from string-array resources, and SAVE writes one out. Each step
 * records its progress in SharedPreferences through setStatus, so other components can poll it
 * through the static getStatus helpers. Outcomes go out as local broadcasts. The static
 * currentPlaylist links the actions: a successful LOAD or EXPAND replaces it, and EXPAND and SAVE
 * read it, so they need an earlier load or a call to setCurrentPlaylist. A CANCEL request is
 * caught in onStartCommand and sets volatile flags that the worker checks after each long step.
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

public class Audioplayer_1595941410_6fe040367c_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it outlives each service instance and is what getCurrentPlaylist returns; it stays
   * null until a load, an expand or setCurrentPlaylist sets it.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set on the main thread by a CANCEL request and read by the worker thread; nothing in this
   * class clears it again.
   */
  private volatile boolean cancelled;
  /**
   * The expander and loader are volatile because the worker thread creates them while
   * onStartCommand and onDestroy cancel them from the main thread.
   */
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistLoader playlistFile;
  /**
   * In-memory copy of the last status written; broadcastError and the not-loaded broadcast read it
   * for their STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1595941410_6fe040367c_PlaylistManager()
  {
    // IntentService uses this string to name its worker thread.
    super("Audioplayer_1595941410_6fe040367c_PlaylistManager");
  }
  
  static Intent createLoadIntent(Context context, String filename)
  {
    // A max age of 0 turns off the staleness check in loadPlaylist, so this intent accepts a file
    // of any age; an intent without the extra falls back to one day.
    Intent intent = new Intent("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.action.LOAD", null, context, Audioplayer_1595941410_6fe040367c_PlaylistManager.class);
    intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null when the file is stale, missing, unreadable, cancelled or failed. On cancel the
   * status stays as the caller set it; a failure ends as ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    // Kept in a field rather than a local so that a CANCEL request or onDestroy can mark it
    // cancelled while open or read is running.
    this.playlistFile = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.playlistFile != null) {
      try
      {
        // The time is taken before open, so the file's age is measured from when loading started.
        long now = System.currentTimeMillis();
        this.playlistFile.open(this, filename);
        if ((!this.playlistFile.isCancelled()) && (!this.playlistFile.hasFailed()))
        {
          // age of the stored playlist; a negative age means the clock went back
          long fileAge = now - this.playlistFile.timestamp;
          // Applies only when maxAgeMillisecs > 0. Example: with a max age of 86400000 ms and a
          // timestamp 90000000 ms old, the file is STALE.
          if ((maxAgeMillisecs > 0L) && ((fileAge < 0L) || (fileAge > maxAgeMillisecs)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          // Only a successful read sets FRESH and tells AudioService; currentPlaylist is set later
          // by onHandleIntent, after its cancel check.
          playlist = this.playlistFile.read(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (this.playlistFile.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException extends IOException, so it has to be caught first to report
        // NOT_FOUND instead of ERROR_LOADING.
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
  
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    // Reads the same preferences file that saveStatus writes. If no status has been written yet,
    // the result is UNKNOWN. A stored string that is not an enum name makes valueOf throw
    // IllegalArgumentException.
    SharedPreferences preferences = context.getSharedPreferences("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager", MODE_PRIVATE);
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    if (preferences != null)
    {
      if (preferences.contains("STATUS"))
      {
        status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }
  
  /**
   * Action and broadcast names start with this prefix. Extra keys use the shorter
   * "com.brirenex.lagugheayoubi.PlaylistManager.extra." prefix, so extra keys can't be built
   * from this one.
   */
  public static String getPrefix()
  {
    return "com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    // Lets other code supply the playlist that a later EXPAND or SAVE works on, without a LOAD.
    currentPlaylist = playlist;
  }
  
  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null playlist, or a null or empty filename, skips the write and goes straight to
    // ERROR_SAVING and an error broadcast; an IOException during the write ends the same way.
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      // SAVING is set here as well because the EXPAND path calls this method directly; while it
      // holds, onDestroy leaves the write running.
      setStatus(PlaylistStatus.SAVING);
      this.playlistFile = new Playlist.PlaylistLoader(playlist);
      if (this.playlistFile == null) {
        return;
      }
      try
      {
        this.playlistFile.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        // Returning here keeps a successful save from falling through to the error status and
        // broadcast below.
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    // commit writes synchronously, so a getStatus call made after this returns sees the new value.
    saveStatus("STATUS", newStatus);
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
    // Broadcasts stay inside the app process, and broadcastManager is only set in onCreate, which
    // runs before any intent is handled.
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void saveStatus(String key, PlaylistStatus newStatus)
  {
    SharedPreferences preferences = getSharedPreferences("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, newStatus.name());
        editor.commit();
      }
    }
  }
  
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Each caller sets the failure status before calling, so the STATUS extra names the specific
    // failure, such as NOT_FOUND or CANCELLED_EXPANDING.
    intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
    {
      intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null)
    {
      intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper context)
  {
    // These helpers read the persisted status rather than the field, so any component can use
    // them, and they report the last status written even after the service has stopped.
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader that is still reading or writing is cancelled unless a save is in progress, so a
    // write is left to finish when the service is destroyed.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null) && ((this.playlistFile.isReading()) || (this.playlistFile.isWriting()))) {
      this.playlistFile.state = Playlist.PlaylistLoader.FileState.CANCELLED;
    }
    if ((this.playlistExpander != null) && ((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning()))) {
      this.playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is written first so that isLoadingOrExpanding is true for the whole load.
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");
      long maxAgeMillisecs = intent.getLongExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
      // This check runs after the load, so a CANCEL that arrived meanwhile wins: any playlist that
      // was read is dropped, currentPlaylist is left unchanged, and CANCELLED_LOADING replaces the
      // status that loadPlaylist set.
      if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (playlist != null)
      {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.broadcast.PLAYLIST_LOADED");
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only a successful load replaces the shared playlist that EXPAND and SAVE use next.
        currentPlaylist = playlist;
        loadedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
        loadedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        this.broadcastManager.sendBroadcast(loadedIntent);
        return;
      }
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // Here the status normally tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
      notLoadedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS", this.status.name());
      notLoadedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
      this.broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    }
    if ("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist playlist = currentPlaylist;
      if (playlist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = playlist.id;
      // The resource IDs default to 0, and getStringArray(0) throws Resources.NotFoundException,
      // so senders have to supply all four.
      int filesResId = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String saveFilename = intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");
      // A missing filename still counts as not empty. For example, with no FILENAME extra and the
      // flag set to true, this is true, and savePlaylist then reports ERROR_SAVING because of the
      // null name.
      boolean saveAfterExpanding = (!"".equals(saveFilename)) && (intent.getBooleanExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist expanded;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      }
      else
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The new playlist keeps the current one's id, name, author, description, category and
          // artwork, and takes its tracks from the four resource arrays.
          this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
          if (this.playlistExpander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            this.playlistExpander.author = playlist.author;
            this.playlistExpander.description = playlist.description;
            this.playlistExpander.category = playlist.category;
            this.playlistExpander.artwork = playlist.artwork;
            expanded = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
          }
          else
          {
            expanded = null;
          }
        }
        else
        {
          expanded = null;
        }
      }
      // Catches a cancel that arrived during addTracks or build, after the check on the cancelled
      // flag had passed.
      if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expanded != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // Passes the expanded result, which also becomes currentPlaylist below.
        AudioService.onPlaylistExpanded(expanded);
        Intent expandedIntent = new Intent();
        expandedIntent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = expanded;
        expandedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
        this.broadcastManager.sendBroadcast(expandedIntent);
        // The save runs after the expanded broadcast, so the persisted status moves on from
        // EXPANDED to SAVED or ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(expanded, saveFilename);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if ("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // With no current playlist, or no filename, savePlaylist reports ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME"));
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // cancellation is handled here because onHandleIntent runs queued, one intent at a time
    if ((intent != null) && ("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // This runs on the main thread, so it can flag the worker mid-task. stopSelf leads to
      // onDestroy once the queue finishes, and the CANCEL intent is still queued by super, where
      // onHandleIntent matches no action and ignores it.
      this.cancelled = true;
      if (this.playlistFile != null) {
        this.playlistFile.state = Playlist.PlaylistLoader.FileState.CANCELLED;
      }
      if (this.playlistExpander != null) {
        this.playlistExpander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
