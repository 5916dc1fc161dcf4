/*
 * Runs playlist load, expand and save jobs one intent at a time on an IntentService worker thread
 * and reports each outcome through local broadcasts. Progress is kept in two places: the instance
 * status field, which goes into broadcast extras, and shared preferences, which the static helpers
 * read from any ContextWrapper. A loaded or expanded playlist becomes the static current playlist,
 * which expand and save then read, so a load normally comes first. Cancel intents take effect in
 * onStartCommand on the main thread, where they set a flag and stop the live loader or expander
 * while another job may still be running.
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

/**
 * The fields marked volatile are shared between the worker thread running onHandleIntent and the
 * main thread running onStartCommand and onDestroy.
 */
public class Audioplayer_1595941201_a9a26fae95_PlaylistManager extends IntentService {
	/**
	 * Reads the last status written by setStatus and turns the stored name back into a status with
	 * valueOf. Returns UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences settings =  context.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (settings != null && settings.contains(PREFS_STATUS_NAME)) {
			String statusString =  settings.getString(PREFS_STATUS_NAME, 
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}

		return status;
	}
	
	/**
	 * EXPANDING also counts as loading, so this is true while either a file load or an expand job
	 * is the last recorded status.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * With save-after-expanding, the status moves from EXPANDING through EXPANDED to SAVING, so
	 * this helper is true on both sides of that step.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * This is the preferences file that holds the status, and getStatus and putStatus must use the
	 * same name. If they differ, readers only ever see UNKNOWN.
	 */
	static final String PREFS_NAME = "com.brirenex.lagugheayoubi.Audioplayer_1595941201_a9a26fae95.PlaylistManager";
	static final String PREFS_STATUS_NAME = "STATUS";

	/**
	 * Action strings are built from getPackagePrefix, while the extra keys are fixed literals with
	 * a different prefix. Senders should use these constants rather than retyping the strings.
	 */
	public static final String ACTION_LOAD = getPackagePrefix().concat("action.LOAD");	
	public static final String EXTRA_FILENAME = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME";
	/**
	 * This is a long extra. When it is absent, onHandleIntent uses 86400000 ms (24 hours), and a
	 * value of zero or less turns the age check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public static final String ACTION_SAVE = getPackagePrefix().concat("action.SAVE");
	
	public static final String ACTION_EXPAND = getPackagePrefix().concat("action.EXPAND");
	public static final String EXTRA_FILES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * This is a boolean extra, ignored when EXTRA_FILENAME is the empty string. If the filename is
	 * missing the extra still applies, and savePlaylist then reports ERROR_SAVING.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String ACTION_CANCEL = getPackagePrefix().concat("action.CANCEL");
	
	/**
	 * Holds the status as its name string so receivers can map it back to a status value.
	 */
	public static final String EXTRA_STATUS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * These are sent only through LocalBroadcastManager, so receivers must register with the same
	 * local manager.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = getPackagePrefix().concat("broadcast.PLAYLIST_LOADED");
	static final String BROADCAST_PLAYLIST_NOT_LOADED = getPackagePrefix().concat("broadcast.PLAYLIST_NOT_LOADED");
	static final String BROADCAST_PLAYLIST_EXPANDED = getPackagePrefix().concat("broadcast.PLAYLIST_EXPANDED");
	static final String BROADCAST_PLAYLIST_SAVED = getPackagePrefix().concat("broadcast.PLAYLIST_SAVED");
	static final String BROADCAST_ERROR = getPackagePrefix().concat("broadcast.ERROR");

	/**
	 * Action names are this prefix plus a suffix, e.g.
	 * "com.brirenex.lagugheayoubi.Audioplayer_1595941201_a9a26fae95.PlaylistManager.action.LOAD".
	 */
	static public String getPackagePrefix() { return "com.brirenex.lagugheayoubi.".concat("Audioplayer_1595941201_a9a26fae95.").concat("PlaylistManager."); }
	/**
	 * Builds an explicit intent for this service, so any saved file is read no matter how old it
	 * is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595941201_a9a26fae95_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// Zero disables the age check.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
    
	/**
	 * The name passed to super labels the IntentService worker thread.
	 */
	public Audioplayer_1595941201_a9a26fae95_PlaylistManager() {
		super("Audioplayer_1595941201_a9a26fae95_PlaylistManager");
	}

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Holds the last value passed to setStatus. The error and not-loaded broadcasts read it for
	 * EXTRA_STATUS, and onDestroy reads it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set by loadPlaylist and savePlaylist on the worker thread. onStartCommand and onDestroy read
	 * it from the main thread to stop a read or write in progress.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Only ever set to true. Once set, later load and expand jobs on this instance end as
	 * cancelled, while save does not check it.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives a single service instance and stays visible through the static
	 * getter. It is replaced by each successful load or expand.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes synchronously with commit, so a getStatus call straight after sees the new value. A
	 * null preferences object or editor skips the write without an error.
	 */
	private void putStatus(String name, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(
			PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				editor.commit();
			}
		}
	}
    /**
     * All status changes go through here so that the field and the stored value stay in step.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	putStatus(PREFS_STATUS_NAME, status);
    }
	
	/**
	 * onCreate runs before any intent is handled, so the broadcast manager is ready for every job
	 * and helper that sends.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Get a handle to the LocalBroadcastManager.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
    
    @Override
    public void onDestroy() {
    	// Cancel loading unless saving is in progress; cancel expanding if it is running.
    	if (status != PlaylistStatus.SAVING && playlistLoader != null && 
    	(playlistLoader.isReading() || playlistLoader.isWriting())) {
    		// A load is stopped by setting the loader's state field, the same way onStartCommand
    		// does it.
    		playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
    	}
    	if (playlistExpander != null &&
    	(playlistExpander.isPending() || playlistExpander.isRunning())) {
    		playlistExpander.cancel();
    	}
    	super.onDestroy();
    }
    
	/**
	 * Each branch sets a starting status, runs its job and ends with a result or error broadcast;
	 * a cancelled load that only fails to open sends nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
	    		setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = 
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename fails at once with ERROR_LOADING, before any file is
				// touched.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Load playlist from file.
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked after loadPlaylist returns, because that method returns
				// null for a cancelled open without setting any cancelled status.
				if (cancelled || 
				(playlistLoader != null && playlistLoader.isCancelled()) ||
				(playlistExpander != null && playlistExpander.isCancelled())) {
		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Status here is STALE, NOT_FOUND or ERROR_LOADING.
				if (playlist == null) {
					// The status travels with the broadcast so receivers can tell a stale file
					// from a missing or unreadable one.
					Intent playlistNotLoadedIntent = new Intent();
					playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(playlistNotLoadedIntent);
				} else {
					if (playlist != null) {
						// Loaded successfully.
						Intent playlistLoadedIntent = new Intent();
						playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set current playlist and broadcast its id.
						setCurrentPlaylist(playlist);
						playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(playlistLoadedIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
	    		setStatus(PlaylistStatus.EXPANDING);

	    		// Expanding works on the current playlist. If none is loaded, the job ends in
	    		// ERROR_EXPANDING and the error broadcast carries neither a filename nor an id.
	    		Playlist playlist = getCurrentPlaylist();

				if (playlist != null) {
					String playlistId = playlist.id;
					// Get resource ids 
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// Whether to save after expanding or not.
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					final boolean saveAfterExpanding =
						(!"".equals(filename) && 
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist expandedPlaylist = null;
					// A cancel that arrived before this point skips expansion entirely and reports
					// the current playlist's id.
					if (cancelled) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						// Expand previously loaded playlist.
						Resources res = getResources();
						if (res != null) {
							// The expander starts from the current playlist's id and name, and the
							// lines below copy over its author, description, category and artwork.
							playlistExpander = 
								new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (playlistExpander != null) {
								// The track data comes from app resources, not from the intent;
								// the intent only names the four string arrays.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
			    				playlistExpander.author = playlist.author;
			    				playlistExpander.description = playlist.description;
			    				playlistExpander.category = playlist.category;
			    				playlistExpander.artwork = playlist.artwork;
								// A cancel from onStartCommand during addTracks or build is caught
								// by the check just below.
								expandedPlaylist = 
									playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// This check runs before the result is used, so a playlist built after a
					// cancel is thrown away.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist != null) {
						// EXPANDED is stored before the audio service and receivers are told, so
						// getStatus already reports it when they react.
						setStatus(PlaylistStatus.EXPANDED);
						// This receives the expanded playlist; the current playlist is replaced
						// only afterwards.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set current playlist and broadcast its id.
							setCurrentPlaylist(expandedPlaylist);
							playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(playlistExpandedIntent);
						}
						// savePlaylist moves the status on to SAVING, then to SAVED or
						// ERROR_SAVING, and sends its own broadcast.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					} else {
			    		// A null build result, or missing resources, ends as ERROR_EXPANDING with
			    		// the playlist id.
			    		setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {				
	    		// Saves whatever playlist is current. A null playlist or a missing filename ends
	    		// in ERROR_SAVING.
	    		setStatus(PlaylistStatus.SAVING);
	    		savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
    	}
	}
	
	/**
	 * Runs on the main thread for each start request, before the intent is queued for
	 * onHandleIntent. This lets a cancel act while a job is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The flag covers jobs that have not started yet, while the loader state and the
				// expander cancel cover the job already running.
				cancelled = true;
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// There's nothing left to do, so stop.
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, and onHandleIntent then does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the playlist only when the file opened and was young enough. Otherwise it returns
	 * null after setting STALE, NOT_FOUND or ERROR_LOADING, or with the status left at LOADING for
	 * a cancelled open.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Remember time of loading for age check later on.
				long now = System.currentTimeMillis();
				playlistLoader.open(this, filename);
				// Was cancelled while loading file. Well, something went wrong, anyway. 
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					if (playlistLoader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}
				// Age is measured against the loader's timestamp from a time taken before open.
				// For example, a file stamped 90000000 ms before now is STALE under the default
				// limit of 86400000. A negative age also counts as stale unless the check is off.
				long ageMillisecs = now - playlistLoader.timestamp;
				// Check age unless being explicitly told not to.
				if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
					// FRESH is set only after read returns. The audio service hears about the
					// playlist before onHandleIntent broadcasts it.
					playlist = playlistLoader.read(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
		}
		return playlist;
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(playlistSavedIntent);		
	}
	
	/**
	 * Writes through a new loader that wraps the playlist. It replaces playlistLoader, so a cancel
	 * or onDestroy acts on the writer.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
	        if (playlistLoader != null) {
	        	try {
					playlistLoader.write(this, filename);
		    		setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
	        	} catch (IOException e) {
					e.printStackTrace();
		    		setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
	        	}
	        }
		} else {
    		setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}				
	}
	/**
	 * Always includes the current status name. The filename and playlist id are added only when
	 * non-null, so receivers must treat both as optional.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast error.
		Intent playlistErrorIntent = new Intent();
		playlistErrorIntent.setAction(BROADCAST_ERROR);
		playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistErrorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			playlistErrorIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			playlistErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(playlistErrorIntent);
	}
}
