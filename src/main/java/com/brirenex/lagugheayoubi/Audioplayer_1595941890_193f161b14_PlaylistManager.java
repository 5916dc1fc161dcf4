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
 * An IntentService to handle loading, expanding and saving of playlists.
 */
public class Audioplayer_1595941890_193f161b14_PlaylistManager extends IntentService {

	/**
	 * Mirrors the last value passed to setStatus. It is volatile because onHandleIntent runs on
	 * the worker thread, while onStartCommand and onDestroy read it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile Playlist.PlaylistLoader fileHandler;
	
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread. Nothing in this
	 * class clears it, so it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
	

	// The prefix of the Intent and broadcast actions
	private static final String ACTION_PREFIX = "com.brirenex.lagugheayoubi.Audioplayer_1595941890_193f161b14.PlaylistManager.";
	
	// Name of the shared preferences that hold the status
	private static final String PREFS_NAME = "com.brirenex.lagugheayoubi.Audioplayer_1595941890_193f161b14.PlaylistManager";
	
	// Intent actions handled by this Service. Use these with Context.startService
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Broadcast actions. These can be used to register a broadcast receiver to be notified on, asynchronously, 
	// status change of playlists loaded or saved by this Service.
	public static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
	
	// Send a broadcast event with this action once a playlist is loaded
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
	
	// Send a broadcast event with this action if a playlist could not be loaded
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";

	// Send a broadcast event with this action once a playlist is saved
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";

	// Send a broadcast event with this action once a playlist is expanded (after loading)
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
	
	// Send a broadcast event with this action if an error occurs
	public static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
	
	private static final String ACTION_PREFIX_EXTRA = "com.brirenex.lagugheayoubi.PlaylistManager.extra.";
	
	// Intent extras sent with the broadcasts
	private static final String EXTRA_STATUS = ACTION_PREFIX_EXTRA + "STATUS";

	// Intent extras: parameter for action LOAD, EXPAND, SAVE
	private static final String EXTRA_FILENAME = ACTION_PREFIX_EXTRA + "FILENAME";

	private static final String EXTRA_PLAYLIST_ID = ACTION_PREFIX_EXTRA + "PLAYLIST_ID";

	// Intent extras: optional parameters for action LOAD
	private static final String EXTRA_MAX_AGE_MILLISECS = ACTION_PREFIX_EXTRA + "MAX_AGE_MILLISECS";
	
	// Intent extras: mandatory parameters for action EXPAND
	private static final String EXTRA_FILES_RES_ID = ACTION_PREFIX_EXTRA + "FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = ACTION_PREFIX_EXTRA + "TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = ACTION_PREFIX_EXTRA + "DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = ACTION_PREFIX_EXTRA + "TRACK_TYPES_RES_ID";

	// Intent extras: optional parameters for action EXPAND
	private static final String EXTRA_SAVE_AFTER_EXPANDING = ACTION_PREFIX_EXTRA + "SAVE_AFTER_EXPANDING";
	
	
	// Default value for the maximum playlist age: 24 hours
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60 * 60 * 1000;

	// The last playlist loaded or expanded by this Service
	private static Playlist lastPlaylist;
	
	
	public Audioplayer_1595941890_193f161b14_PlaylistManager() {
		// Names the worker thread that runs onHandleIntent; intents are handled one at a time in
		// arrival order.
		super("Audioplayer_1595941890_193f161b14_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go only to receivers in this process.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Builds a Playlist load intent without an age limit, to be used with Context.startService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595941890_193f161b14_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// An age of 0 disables the staleness check in loadPlaylist, so any saved file is accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null on cancel, failure, staleness, a missing file or an IO error. On cancel the
	 * status is not touched, so it stays at what the caller set; a failure ends as ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist newPlaylist = null;
		
		this.fileHandler = new Playlist.PlaylistLoader();
		if (this.fileHandler == null) {
			return newPlaylist;
		}
		
		try {
			// Read the playlist file
			long currentTimeMillis = System.currentTimeMillis();
			fileHandler.open(this, filename);
			
			if (fileHandler.isCancelled()) {
				return newPlaylist;
			}
			
			if (fileHandler.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				return newPlaylist;
			}
			
			long filePlaylistAge = currentTimeMillis - fileHandler.timestamp;
			
			// Example: with a limit of 86,400,000 ms, a file written 90,000,000 ms ago is stale. A
			// negative age, meaning a timestamp in the future, is stale as well.
			if ((maxAgeMillisecs > 0) && ((filePlaylistAge < 0) || (filePlaylistAge > maxAgeMillisecs))) {
				setStatus(PlaylistStatus.STALE);
				return newPlaylist;
			}
			
			newPlaylist = fileHandler.read(this);
			setStatus(PlaylistStatus.FRESH);
			
			// AudioService is told before the LOADED broadcast goes out in onHandleIntent.
			AudioService.onPlaylistLoaded(newPlaylist);
			
			return newPlaylist;
			
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
			return newPlaylist;
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			return newPlaylist;
		}
	}
	
	static void setLastPlaylist(Playlist preloadedPlaylist) {
		lastPlaylist = preloadedPlaylist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips the write. Both that case and an
	 * IOException end in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		boolean error = ((playlistToSave == null) || (filename == null) || ("".equals(filename)));

		if (error == false) {
			setStatus(PlaylistStatus.SAVING);
			fileHandler = new Playlist.PlaylistLoader(playlistToSave);
			if (fileHandler == null) {
				return;
			}
			
			try {
				fileHandler.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				
				// Returning here keeps a successful save from reaching the error handling below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if ((preferences != null) && (preferences.contains("STATUS"))) {
			// valueOf throws IllegalArgumentException if the stored name no longer matches an enum
			// constant.
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		storeStatus("STATUS", newStatus);
	}
	
	private void storeStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor prefsEditor = null;
		if (preferences != null) {
			prefsEditor = preferences.edit();
		}
		if (prefsEditor != null) {
			prefsEditor.putString(key, newStatus.name());
			// We have to call commit here to make sure the status is persisted synchronously
			prefsEditor.commit();
		}
	}
	
	/**
	 * Reads the persisted status, so it works without a running instance of this service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Broadcasts that a playlist has been saved.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(localIntent);
	}
	
	/**
	 * Broadcasts an error together with the current status.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		localIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(localIntent);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left alone; only a pending or running load is marked cancelled.
		if ((status != PlaylistStatus.SAVING) && (this.fileHandler != null) &&
				(this.fileHandler.isReading() || this.fileHandler.isWriting())) {
			this.fileHandler.state = Playlist.PlaylistLoader.FileState.CANCELLED;
		}

		if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			// Persisted before the filename is checked, so isLoadingOrExpanding reports true from
			// this point on.
			setStatus(PlaylistStatus.LOADING);
			
			// Retrieve the parameters of the load Intent
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				
				return;
			}
			
			Playlist newPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
			
			// Cancellation is checked after loading and wins over the result: the playlist is
			// dropped and lastPlaylist stays unchanged.
			if (cancelled || ((this.fileHandler != null) && (this.fileHandler.isCancelled())) || 
					((this.expander != null) && (this.expander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				
				return;
			}
						
			if (newPlaylist != null) {
				
				// Broadcast an event that the new playlist is loaded
				if (newPlaylist != null) {
					Intent localIntent = new Intent();
					localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// lastPlaylist changes only after a successful load; EXPAND and SAVE work on
					// it.
					lastPlaylist = newPlaylist;
					localIntent.putExtra(EXTRA_FILENAME, filename);
					localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(localIntent);
				}
				
			} else {
				// Broadcast an event that the playlist could not be loaded
				Intent localIntent = new Intent();
				localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// This is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the loader
				// reported a cancel without throwing.
				localIntent.putExtra(EXTRA_STATUS, status.name());
				localIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(localIntent);

			}
			
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// Expands whatever the last load or setLastPlaylist left behind.
			Playlist unexpandedPlaylist = lastPlaylist;
			Playlist expandedPlaylist = null;
			
			if (unexpandedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				
				return;
			}
			
			// Retrieve the parameters of the expand Intent
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			// A null filename passes this test, so the save is then attempted and savePlaylist
			// reports ERROR_SAVING.
			boolean storeAfterExpanding = (!"".equals(filename)) &&
					(intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unexpandedPlaylist.id);
				return;

			} else {
	
				if (unexpandedPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						this.expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, 
								unexpandedPlaylist.name);
						if (this.expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							
							// Only the track list comes from the resources; everything else is
							// copied from the loaded playlist.
							expander.author = unexpandedPlaylist.author;
							expander.artwork = unexpandedPlaylist.artwork;
							expander.description = unexpandedPlaylist.description;
							expander.category = unexpandedPlaylist.category;
							
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							
						}
					}
				}
			}
			
			// A cancelled expansion is discarded and lastPlaylist keeps the unexpanded playlist.
			if ((expander != null) && (expander.isCancelled() == true)) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unexpandedPlaylist.id);
				
				return;
			}
			
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				
				AudioService.onPlaylistExpanded(expandedPlaylist);
				
				// Broadcast an event that the playlist is expanded
				if (expandedPlaylist != null) {
					Intent localIntent = new Intent();
					localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced only on success, so a later SAVE writes the expanded playlist.
					lastPlaylist = expandedPlaylist;
					localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(localIntent);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, unexpandedPlaylist.id);
				
				return;
			}
			
			// Runs after the EXPANDED broadcast, so receivers see EXPANDED before SAVED or ERROR.
			if (storeAfterExpanding) {
				savePlaylist(expandedPlaylist, filename);
			}

		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			// Retrieve the parameters of the save Intent
			String filename = intent.getStringExtra(EXTRA_FILENAME);

			// Saves the shared lastPlaylist; if no playlist was loaded, the result is
			// ERROR_SAVING.
			savePlaylist(lastPlaylist, filename);
			
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL must be handled here on the main thread, because onHandleIntent would see it only
		// after the queued work had finished.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (this.fileHandler != null) {
				this.fileHandler.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			// Triggers onDestroy, which cancels any loader or expander that is still active.
			stopSelf();
		}
		
		// The CANCEL intent is still queued, but its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
