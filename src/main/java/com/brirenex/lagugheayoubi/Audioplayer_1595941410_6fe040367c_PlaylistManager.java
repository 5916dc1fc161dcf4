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

/**
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread; CANCEL is
 * handled in onStartCommand. Each status change is also written to shared preferences, so the
 * static getters can read it from outside this instance.
 */
public class Audioplayer_1595941410_6fe040367c_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it outlives one service instance; it is replaced only after a successful load or
   * expand.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
   * the worker thread.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistLoader playlistFile;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1595941410_6fe040367c_PlaylistManager()
  {
    super("Audioplayer_1595941410_6fe040367c_PlaylistManager");
  }
  
  /**
   * Max age 0 turns off the staleness check in loadPlaylist. An intent without this extra gets the
   * one-day default in onHandleIntent instead.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1595941410_6fe040367c_PlaylistManager.class);
    localIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns null when the file is stale, missing, unreadable, cancelled or failed. On cancel the
   * status stays as the caller set it; a failure ends as ERROR_LOADING.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.playlistFile = new Playlist.PlaylistLoader();
    Playlist localPlaylist = null;
    if (this.playlistFile != null) {
      try
      {
        long l2 = System.currentTimeMillis();
        this.playlistFile.open(this, paramString);
        if ((!this.playlistFile.isCancelled()) && (!this.playlistFile.hasFailed()))
        {
          // age of the stored playlist; a negative age means the clock went back
          long l1 = l2 - this.playlistFile.timestamp;
          // Applies only when paramLong > 0. Example: with a max age of 86400000 ms and a
          // timestamp 90000000 ms old, the file is STALE.
          if ((paramLong > 0L) && ((l1 < 0L) || (l1 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.playlistFile.read(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told only about a fresh load, not a stale or failed one.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        else if (this.playlistFile.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return localPlaylist;
  }
  
  /**
   * Returns UNKNOWN when no status was ever stored. valueOf throws IllegalArgumentException if the
   * stored string is not a PlaylistStatus name.
   */
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager", 0);
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    if (localSharedPreferences != null)
    {
      boolean bool = localSharedPreferences.contains("STATUS");
      if (bool)
      {
        String str1 = "STATUS";
        String str2 = PlaylistStatus.UNKNOWN.name();
        String str3 = localSharedPreferences.getString(str1, str2);
        localPlaylistStatus = PlaylistStatus.valueOf(str3);
      }
    }
    return localPlaylistStatus;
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
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * A null playlist, or a null or empty filename, ends in ERROR_SAVING plus an error broadcast,
   * just as an IOException does. Only success returns early.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistFile = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.playlistFile == null) {
        return;
      }
      try
      {
        this.playlistFile.write(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }
  
  /**
   * The field feeds this instance's broadcasts and onDestroy. The stored copy feeds getStatus and
   * the is... helpers.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        String str = paramPlaylistStatus.name();
        localEditor.putString(paramString, str);
        // commit writes synchronously, which is acceptable here because this runs on the worker
        // thread.
        localEditor.commit();
      }
    }
  }
  
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // Sends whatever status is current, so callers set the error status before calling this.
    localIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
    {
      String str1 = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME";
      localIntent.putExtra(str1, paramString1);
    }
    if (paramString2 != null)
    {
      String str2 = "com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID";
      localIntent.putExtra(str2, paramString2);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus1 = getStatus(paramContextWrapper);
    return (localPlaylistStatus1 == PlaylistStatus.LOADING) || (localPlaylistStatus1 == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus1 = getStatus(paramContextWrapper);
    return (localPlaylistStatus1 == PlaylistStatus.SAVING) || (localPlaylistStatus1 == PlaylistStatus.EXPANDING);
  }
  
  /**
   * broadcastManager must exist before onHandleIntent sends anything; onCreate runs first.
   */
  @Override
  public void onCreate()
  {
    super.onCreate();
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
    this.broadcastManager = localBroadcastManager;
  }
  
  @Override
  public void onDestroy()
  {
    // A loader still reading or writing is marked cancelled unless a save is in progress, which is
    // left to finish.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null) && ((this.playlistFile.isReading()) || (this.playlistFile.isWriting()))) {
      this.playlistFile.state = Playlist.PlaylistLoader.FileState.CANCELLED;
    }
    if ((this.playlistExpander != null) && ((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning()))) {
      this.playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str = paramIntent.getAction();
    if ("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.action.LOAD".equals(str))
    {
      // LOADING is stored before the filename check, so observers see it even if loading fails at
      // once.
      setStatus(PlaylistStatus.LOADING);
      String str3 = paramIntent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");
      // 86400000 ms is 24 h and applies only when the extra is absent.
      long l2 = paramIntent.getLongExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((str3 == null) || ("".equals(str3)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str3, null);
        return;
      }
      Playlist localPlaylist1 = loadPlaylist(str3, l2);
      // A CANCEL can arrive while loading, so cancellation is checked after load returns. The
      // expander flag is checked as well.
      if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(str3, null);
        return;
      }
      if (localPlaylist1 != null)
      {
        Intent localIntent1 = new Intent();
        localIntent1.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.broadcast.PLAYLIST_LOADED");
        localIntent1.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = localPlaylist1;
        localIntent1.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", str3);
        localIntent1.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
        this.broadcastManager.sendBroadcast(localIntent1);
        return;
      }
      // The STATUS extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
      Intent localIntent = new Intent();
      localIntent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntent.addCategory("android.intent.category.DEFAULT");
      localIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS", this.status.name());
      localIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", str3);
      this.broadcastManager.sendBroadcast(localIntent);
      return;
    }
    if ("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.action.EXPAND".equals(str))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND works on the playlist from an earlier LOAD or expand. Without one it fails straight
      // away.
      Playlist localPlaylist2 = currentPlaylist;
      if (localPlaylist2 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String str8 = localPlaylist2.id;
      // A missing id extra becomes 0, and getStringArray rejects 0 with
      // Resources.NotFoundException.
      int i = paramIntent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID", 0);
      int j = paramIntent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID", 0);
      int k = paramIntent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int m = paramIntent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String str9 = paramIntent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");
      // A null filename passes this check when the flag is set; savePlaylist then rejects it with
      // ERROR_SAVING.
      boolean bool = (!"".equals(str9)) && (paramIntent.getBooleanExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist localPlaylist4;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localPlaylist2.id);
        localPlaylist4 = null;
        return;
      }
      else
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          this.playlistExpander = new Playlist.PlaylistExpander(localPlaylist2.id, localPlaylist2.name);
          if (this.playlistExpander != null)
          {
            String[] arrayOfString1 = localResources.getStringArray(i);
            String[] arrayOfString2 = localResources.getStringArray(j);
            String[] arrayOfString3 = localResources.getStringArray(k);
            String[] arrayOfString4 = localResources.getStringArray(m);
            Playlist.PlaylistExpander localPlaylistExpander1 = this.playlistExpander;
            localPlaylistExpander1.author = localPlaylist2.author;
            localPlaylistExpander1.description = localPlaylist2.description;
            localPlaylistExpander1.category = localPlaylist2.category;
            localPlaylistExpander1.artwork = localPlaylist2.artwork;
            // The arrays go in this fixed order: files, titles, descriptions, track types.
            localPlaylist4 = localPlaylistExpander1.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
          }
          else
          {
            localPlaylist4 = null;
          }
        }
        else
        {
          localPlaylist4 = null;
        }
      }
      // The expander can be cancelled during build, so this is checked before the result is used.
      if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, str8);
        return;
      }
      if (localPlaylist4 != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // Passes the expanded result, which also becomes currentPlaylist below.
        AudioService.onPlaylistExpanded(localPlaylist4);
        Intent localIntent3 = new Intent();
        localIntent3.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        localIntent3.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = localPlaylist4;
        String str16 = "com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID";
        String str17 = localPlaylist4.id;
        localIntent3.putExtra(str16, str17);
        this.broadcastManager.sendBroadcast(localIntent3);
        // Saving happens only after the expanded broadcast has gone out.
        if (bool) {
          savePlaylist(localPlaylist4, str9);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, str8);
      }
      return;
    }
    if ("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.action.SAVE".equals(str))
    {
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME"));
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // cancellation is handled here because onHandleIntent runs queued, one intent at a time
    if ((paramIntent != null) && ("com.brirenex.lagugheayoubi.Audioplayer_1595941410_6fe040367c.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      // The flag is set before stopSelf, so the running intent sees it at its next check.
      this.cancelled = true;
      if (this.playlistFile != null) {
        this.playlistFile.state = Playlist.PlaylistLoader.FileState.CANCELLED;
      }
      if (this.playlistExpander != null) {
        this.playlistExpander.cancel();
      }
      stopSelf();
    }
    // CANCEL is still passed on and queued; onHandleIntent has no branch for it and does nothing.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
