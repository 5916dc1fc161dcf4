/*
 * Runs playlist jobs one at a time on a background worker: loading a playlist from a file,
 * expanding the current playlist with tracks from four string-array resources, and saving the
 * current playlist to a file. onHandleIntent picks the job from the intent action. Each step's
 * status is kept in a volatile field and also committed to shared preferences, which is what the
 * static readStatus helpers read from other components. Outcomes go out as local broadcasts whose
 * actions start with getPreferencesName(). A CANCEL intent is seen early in onStartCommand on the
 * main thread, which sets flags that the worker checks between steps.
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

public class Audioplayer_1595942006_71ae8cc415_PlaylistManager extends IntentService 
{

	/**
	 * Static, so it outlives any one service instance. It is replaced after a successful load or
	 * expand, read by EXPAND and SAVE, and also reachable through getCurrentPlaylist and
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These four are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read or change them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader _loader = null;
	private volatile Playlist.PlaylistExpander _expander = null;
	private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
	private volatile boolean _cancelled = false;
	
	private LocalBroadcastManager _broadcaster;

    public Audioplayer_1595942006_71ae8cc415_PlaylistManager() 
    {
        super("Audioplayer_1595942006_71ae8cc415_PlaylistManager");
    }
    
    /**
     * Receivers must add a suffix to this prefix, such as "broadcast.PLAYLIST_LOADED", to match
     * the actions sent here.
     */
    public static String getPreferencesName()
    {
    	return "com.example.songplayer.Audioplayer_1595942006_71ae8cc415.PlaylistManager.";
    }

    /**
     * Returns null when the file is cancelled, fails, is missing or is too old, with _status
     * telling which case it was. A maxAgeMilliSecs of zero or less turns off the age check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) 
    {
    	Playlist ret = null;
    	long fileAge;
    	_loader = new Playlist.PlaylistLoader();
    	
    	if (_loader != null)
    	{
    		try
    		{
    			long start = System.currentTimeMillis();
    			
    			_loader.open(Audioplayer_1595942006_71ae8cc415_PlaylistManager.this, filename);
    			if (_loader.isCancelled() || _loader.hasFailed())
    			{
    				if (_loader.hasFailed())
    					setStatus(PlaylistStatus.ERROR_LOADING);
    				return ret;
    			}

    			// Age is measured from when opening began. With maxAge 86,400,000 and a timestamp
    			// 90,000,000 ms before start, the file counts as STALE and is not read. A negative
    			// age means a future timestamp, which is also treated as stale.
    			fileAge = start - _loader.timestamp;
    			
    			if (maxAgeMilliSecs > 0 && (fileAge < 0 || fileAge > maxAgeMilliSecs))
    				setStatus(PlaylistStatus.STALE);
    			else
    			{
    				ret = _loader.read(Audioplayer_1595942006_71ae8cc415_PlaylistManager.this);
    				setStatus(PlaylistStatus.FRESH);
    				// AudioService gets the list here, before the caller publishes it as
    				// currentPlaylist and broadcasts.
    				AudioService.onPlaylistLoaded(ret);
    			} 
    		} 
    		catch (FileNotFoundException e) 
    		{
    			setStatus(PlaylistStatus.NOT_FOUND);
			} 
    		catch (IOException ioe) 
    		{
    			ioe.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	
    	return ret;
    }

	/**
	 * Returns UNKNOWN when nothing has been written yet. Otherwise it parses the name that
	 * writeStatus stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
    {
    	PlaylistStatus ret = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences = context.getSharedPreferences(
    			"com.example.songplayer.Audioplayer_1595942006_71ae8cc415.PlaylistManager", MODE_PRIVATE);
    	if (preferences != null && preferences.contains("STATUS"))
    		ret = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	
    	return ret;
    }

    static boolean isExpanding(ContextWrapper context)
	{
    	return (readStatus(context) == PlaylistStatus.EXPANDING); 
	}

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); 
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
    }

    @Override
    public void onCreate()
    {
    	super.onCreate();    	
    	_broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy()
    {
    	// An in-progress write is left alone while SAVING so the file can finish. A read, or a
    	// write started outside a save, is stopped by marking the loader CANCELLED.
    	if (_status != PlaylistStatus.SAVING && _loader != null && (_loader.isReading() || _loader.isWriting()))
    		_loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;

    	if (_expander != null && (_expander.isPending() || _expander.isRunning()))
    		_expander.cancel();

    	super.onDestroy();
    }

    /**
     * Keeps the in-memory status and its persisted copy in step. Broadcasts read _status, so this
     * must run before them.
     */
    private void setStatus(PlaylistStatus status)
    {
    	this._status = status;
    	writeStatus("STATUS", status);
    }

    private void writeStatus(String key, PlaylistStatus status)
    {
    	SharedPreferences preferences = getSharedPreferences(
    			"com.example.songplayer.Audioplayer_1595942006_71ae8cc415.PlaylistManager", MODE_PRIVATE);
    	if (preferences != null)
    	{
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null)
    		{
           		editor.putString(key, status.name());
           		// commit writes synchronously, so readStatus in another component sees the new
           		// status before the following broadcast goes out.
           		editor.commit();
    		}
    	}
    }

    private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(getPreferencesName() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.songplayer.PlaylistManager.extra.FILENAME", filename);
		_broadcaster.sendBroadcast(intent);
	}

    private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(getPreferencesName() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was set last, so callers set the error status first.
		intent.putExtra("com.example.songplayer.PlaylistManager.extra.STATUS", _status.name());
		if (filename != null)
			intent.putExtra("com.example.songplayer.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.example.songplayer.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		_broadcaster.sendBroadcast(intent);
	}

    /**
     * A max age of 0 makes loadPlaylist skip the staleness check, so the file loads whatever its
     * age.
     */
    static Intent createLoadIntent(Context context, String filename) 
	{
    	Intent ret = new Intent("com.example.songplayer.Audioplayer_1595942006_71ae8cc415.PlaylistManager.action.LOAD", null, context,
                Audioplayer_1595942006_71ae8cc415_PlaylistManager.class);
        ret.putExtra("com.example.songplayer.PlaylistManager.extra.FILENAME", filename);
        ret.putExtra("com.example.songplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
        return ret;
	}

    private void savePlaylist(Playlist playlist, String filename)
    {
		// A null or empty name, or no playlist, ends as ERROR_SAVING with an error broadcast, and
		// nothing is written.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
    	// Replacing _loader makes a later CANCEL target this write through its state field.
    	_loader = new Playlist.PlaylistLoader(playlist);
    	
    	if (_loader == null)
    		return;

    	try
		{
        	_loader.write(this, filename);
        	setStatus(PlaylistStatus.SAVED);
        	broadcastPlaylistSaved(filename);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
    }
    
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist list)
    {
    	currentPlaylist = list;
    }
    
    @Override
    protected void onHandleIntent(Intent origIntent)
    {
    	if (origIntent == null)
    		return;
    	
    	String action = origIntent.getAction();
        
    	if ("com.example.songplayer.Audioplayer_1595942006_71ae8cc415.PlaylistManager.action.LOAD".equals(action)) 
        {
            setStatus(PlaylistStatus.LOADING);
        	
        	String filename = origIntent.getStringExtra("com.example.songplayer.PlaylistManager.extra.FILENAME");
        	// When the extra is absent the limit is one day, 1000*60*60*24 = 86,400,000 ms.
        	long max_age_millis = origIntent.getLongExtra("com.example.songplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000l * 60l * 60l * 24l);
            
            if (filename == null || "".equals(filename))
            {
            	setStatus(PlaylistStatus.ERROR_LOADING);
            	broadcastError(filename, null);
            	return;
            }

            Playlist list = loadPlaylist(filename, max_age_millis);

            // Checked after loading because a CANCEL handled in onStartCommand can flag the loader
            // or service while open or read is running.
            if (_cancelled || (_loader != null && _loader.isCancelled()) || (_expander != null && _expander.isCancelled()))
            {
            	setStatus(PlaylistStatus.CANCELLED_LOADING);
            	broadcastError(filename, null);
            	return;
            }

            if (list != null)
            {
				if (list != null)
				{
					Intent intent = new Intent();
					intent.setAction(getPreferencesName() + "broadcast.PLAYLIST_LOADED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so receivers calling getCurrentPlaylist get the new
					// list.
					currentPlaylist = list;
					intent.putExtra("com.example.songplayer.PlaylistManager.extra.FILENAME", filename);
					intent.putExtra("com.example.songplayer.PlaylistManager.extra.PLAYLIST_ID", list.id);
					_broadcaster.sendBroadcast(intent);
				}
 
            	return;
            }

            // The status extra is STALE, NOT_FOUND or ERROR_LOADING. If the loader was cancelled
            // inside open, it is still LOADING.
            Intent intent = new Intent();
			intent.setAction(getPreferencesName() + "broadcast.PLAYLIST_NOT_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.example.songplayer.PlaylistManager.extra.STATUS", _status.name());
			intent.putExtra("com.example.songplayer.PlaylistManager.extra.FILENAME", filename);
			_broadcaster.sendBroadcast(intent);
			
			return;
		}

    	if ("com.example.songplayer.Audioplayer_1595942006_71ae8cc415.PlaylistManager.action.EXPAND".equals(action)) 
        {
            setStatus(PlaylistStatus.EXPANDING);
            
            // Expansion starts from whatever a previous load or setCurrentPlaylist left in place.
            Playlist list = Audioplayer_1595942006_71ae8cc415_PlaylistManager.this.currentPlaylist;

            if (list == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String listId = list.id;
            Resources resources = null;
            int fileNamesResourceId = origIntent.getIntExtra("com.example.songplayer.PlaylistManager.extra.FILES_RES_ID", 0);
            int songTitlesResourceId = origIntent.getIntExtra("com.example.songplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
            int elementDescsResourceId = 
            		origIntent.getIntExtra("com.example.songplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResourceId = 
            		origIntent.getIntExtra("com.example.songplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            
            String[] fileNames = null;
            String[] songTitles = null;
            String[] elementDescs = null;
            String[] trackTypes = null;
            
            Playlist newList = null;

            String s = origIntent.getStringExtra("com.example.songplayer.PlaylistManager.extra.FILENAME");
            // Saving afterwards needs the flag set and a filename that is not empty. A missing
            // filename passes this check, and savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = ("".equals(s) ? 
            		false : (origIntent.getBooleanExtra("com.example.songplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));

            if (_cancelled)
	        {
            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, list.id);
            	return;
	        }
            else if (list != null && (resources = getResources()) != null)
            {           	
            	_expander = new Playlist.PlaylistExpander(list.id, list.name);
            	if (_expander != null)
            	{
                    fileNames = resources.getStringArray(fileNamesResourceId);
                    songTitles = resources.getStringArray(songTitlesResourceId);
                    elementDescs = resources.getStringArray(elementDescsResourceId);
                    trackTypes = resources.getStringArray(trackTypesResourceId);
        			_expander.author = list.author;
       				_expander.artwork = list.artwork;
        			_expander.description = list.description;
        			_expander.category = list.category;
        			
               		newList = _expander.addTracks(fileNames, songTitles, elementDescs, trackTypes).build();
            	}
	        }

            // Catches a cancel that arrived during addTracks or build.
            if (_expander != null && _expander.isCancelled())
            {
            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, listId);
	        	return;
            }
            	
	        if (newList != null)
            {
            	setStatus(PlaylistStatus.EXPANDED);
            	// AudioService is told first; then currentPlaylist is replaced and the expanded
            	// broadcast goes out.
            	AudioService.onPlaylistExpanded(newList);            	
            	
            	if (newList != null)
            	{
					Intent intent = new Intent();
					intent.setAction(getPreferencesName() + "broadcast.PLAYLIST_EXPANDED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = newList;
					intent.putExtra("com.example.songplayer.PlaylistManager.extra.PLAYLIST_ID", newList.id);
					_broadcaster.sendBroadcast(intent);
            	}
            	
            	// Runs on the same worker thread, so the status goes EXPANDED, then SAVING, then
            	// SAVED or ERROR_SAVING.
            	if (saveAfterExpanding)
            		savePlaylist(newList, s);
            }
            else
            {
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, listId);
            }
            return;
        }
    	
    	if ("com.example.songplayer.Audioplayer_1595942006_71ae8cc415.PlaylistManager.action.SAVE".equals(action)) 
        {
            setStatus(PlaylistStatus.SAVING);
    		
    		String filename = origIntent.getStringExtra("com.example.songplayer.PlaylistManager.extra.FILENAME");
    		// With no current playlist this ends as ERROR_SAVING.
    		savePlaylist(currentPlaylist, filename);
            
            return;
        }

    	if ("com.example.songplayer.Audioplayer_1595942006_71ae8cc415.PlaylistManager.action.CANCEL".equals(action)) 
        {
        	// cancelling is handled in onStartCommand
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
    	// Runs on the main thread as each intent arrives, before it is queued, so a CANCEL reaches
    	// a job that is already running instead of waiting behind it.
    	if (intent != null)
    	{
    		String action = intent.getAction();
	    
	    	if ("com.example.songplayer.Audioplayer_1595942006_71ae8cc415.PlaylistManager.action.CANCEL".equals(action)) 
	        {
	        	// This is never cleared on this instance, so later queued LOAD or EXPAND jobs also
	        	// end as cancelled.
	        	_cancelled = true;
	        	if (_loader != null)
	        		_loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
	        	if (_expander != null)
	        		_expander.cancel();
	        	// Asks the service to stop; onDestroy then cancels any running loader or expander.
	        	stopSelf();
	        }
    	}
		
		// Every intent, CANCEL included, still goes to the worker queue; there, onHandleIntent
		// does nothing for CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
