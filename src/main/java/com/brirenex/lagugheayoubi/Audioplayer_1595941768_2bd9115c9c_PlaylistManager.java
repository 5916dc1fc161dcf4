/*
 * Loads, expands and saves playlists on an IntentService worker thread, picking the job from the
 * action string of each incoming intent and reporting results through local broadcasts. Each step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so other
 * components can poll progress through the static readStatus-based helpers. A loaded or expanded
 * playlist is kept in a static field shared across the process. EXPAND and SAVE work only on that
 * field, so a successful load or a setCurrentPlaylist call has to come first. Cancel requests
 * arrive through onStartCommand on the main thread, which flags the loader and expander that the
 * worker checks afterwards.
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

public class Audioplayer_1595941768_2bd9115c9c_PlaylistManager extends IntentService {

	/**
	 * Shared by every action and broadcast name, and exposed through getActionPrefix so receivers
	 * can match them; the extra keys below use their own fixed prefix instead.
	 */
	final private static String INTENT_PREFIX = "com.brirenex.lagugheayoubi.Audioplayer_1595941768_2bd9115c9c.PlaylistManager.";
	final private static String PREFS_NAME = "com.brirenex.lagugheayoubi.Audioplayer_1595941768_2bd9115c9c.PlaylistManager";
	
	final private static String ACTION_LOAD = INTENT_PREFIX + "action.LOAD";
	final private static String ACTION_SAVE = INTENT_PREFIX + "action.SAVE";
	final private static String ACTION_EXPAND = INTENT_PREFIX + "action.EXPAND";
	final private static String ACTION_CANCEL = INTENT_PREFIX + "action.CANCEL";

	final private static String BROADCAST_PLAYLIST_LOADED = INTENT_PREFIX + "broadcast.PLAYLIST_LOADED";
	final private static String BROADCAST_PLAYLIST_EXPANDED = INTENT_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	final private static String BROADCAST_PLAYLIST_NOT_LOADED = INTENT_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	final private static String BROADCAST_PLAYLIST_SAVED = INTENT_PREFIX + "broadcast.PLAYLIST_SAVED";
	final private static String BROADCAST_ERROR = INTENT_PREFIX + "broadcast.ERROR";

	final private static String EXTRA_FILENAME = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME";
	final private static String EXTRA_TITLES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID";
	final private static String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final private static String EXTRA_FILES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID";
	final private static String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final private static String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	final private static String EXTRA_MAX_PLAYLIST_AGE = "com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS";
	final private static String EXTRA_STATUS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS";
	final private static String EXTRA_PLAYLIST_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID";

	final private static String PREF_STATUS = "STATUS";
	
	/**
	 * Used when a load intent carries no age extra: 1000*60*60*24 = 86,400,000 ms, and
	 * loadPlaylist treats anything older as STALE.
	 */
	final private static long DEFAULT_MAX_PLAYLIST_AGE = 1000 * 60 * 60 * 24; // 1 day

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and flag these objects
	 * while onHandleIntent is using them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set by a CANCEL intent in onStartCommand; the load and expand branches check it once their
	 * work is done.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Static so the playlist survives between intents, since an IntentService stops itself once
	 * its queue is empty.
	 */
	static private Playlist currentPlaylist;
	
	/**
	 * An age of 0 switches off the staleness check, because loadPlaylist applies it only when the
	 * limit is above 0.
	 */
	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595941768_2bd9115c9c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_PLAYLIST_AGE, 0L); // never expires
		return intent;
	}
	
	/**
	 * Keeps the writer in playlistLoader so a cancel can reach it. A null playlist, a null or
	 * empty name, or an IOException all end as ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		// Starts true so every path that does not reach the success line falls through to the
		// error report below.
		boolean error = true;
		
		if (null != playlist && null != fileName && !"".equals(fileName)) {

			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (null == playlistLoader) {
				return;
			}
			try {
				playlistLoader.write(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				error = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. For
	 * cancelled header reads the status stays as it was; failed ones end as ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxPlaylistAge)
	{
		Playlist playlist = null;
		PlaylistStatus statusOnError = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (null != playlistLoader) {
			try {
				// Taken before open so the time spent reading the header is not counted toward the
				// file's age.
				long now = System.currentTimeMillis();
				playlistLoader.open(this, fileName);
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					if (playlistLoader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return (null);
				}
				// Example: with a limit of 86,400,000 and a timestamp 90,000,000 ms old, age
				// exceeds the limit and the result is STALE; a timestamp later than now gives a
				// negative age and is also STALE.
				long age = now - playlistLoader.timestamp;
				if (maxPlaylistAge > 0 && (age < 0 || age > maxPlaylistAge)) {
					setStatus(PlaylistStatus.STALE);
					return (null);
				}
				playlist = playlistLoader.read(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService hears of the playlist here, before onHandleIntent sends the loaded
				// broadcast.
				AudioService.onPlaylistLoaded(playlist);
				return (playlist);
			} catch (FileNotFoundException e) {
				statusOnError = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				statusOnError = PlaylistStatus.ERROR_LOADING;
			}
		}
		
		if (null != statusOnError) {
			setStatus(statusOnError);
		}
		
		return(playlist);		
	}
	
	public Audioplayer_1595941768_2bd9115c9c_PlaylistManager() {
		super("Audioplayer_1595941768_2bd9115c9c_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While a save is running its loader is not flagged, so the write is left to finish.
		if (PlaylistStatus.SAVING != status) {
			if (null != playlistLoader && (null != playlistLoader && (playlistLoader.isReading() || playlistLoader.isWriting()))) {
				playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			}
		}
		if (null != playlistExpander && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (null == intent) {
			return;
		}
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			
			// Recorded first so isLoading reports true to pollers for the whole load.
			setStatus(PlaylistStatus.LOADING);

			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE, DEFAULT_MAX_PLAYLIST_AGE); 
			Playlist playlist = null;

			if (null == fileName || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}

			playlist = loadPlaylist(fileName, maxPlaylistAge);
			
			// Checked after the load because a cancel can land while it runs; a cancel wins even
			// over a playlist that was read, and currentPlaylist keeps its old value.
			if (cancelled || (null != playlistLoader && playlistLoader.isCancelled())
					|| (null != playlistExpander && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}
			if (null == playlist) {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// This carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
			else {
				if (null != playlist) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced only on success, so a failed or stale load leaves the previous
					// playlist in place for EXPAND and SAVE.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}				
			}
		}
		
		else if (ACTION_EXPAND.equals(action)) {
			String playlistId = null;
			int filesResId = 0;
			int titlesResId = 0;
			int descriptionsResId = 0;
			int trackTypesResId = 0;
			String fileName = null;
			boolean savePlaylist = false;
			boolean error = true;
			Playlist newPlaylist = null;
			
			setStatus(PlaylistStatus.EXPANDING);

			// Copied to a local so a concurrent setCurrentPlaylist cannot swap the playlist
			// partway through expanding.
			final Playlist currPlaylist = currentPlaylist;
			if (null != currPlaylist) {
				playlistId =  currPlaylist.id;
				error = false;
			}
			if (error) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// All four array ids are expected; a missing extra reads as 0, which names no
			// resource.
			filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A null name still reads the flag, since "".equals(null) is false; saving then fails
			// in savePlaylist with ERROR_SAVING.
			if (!"".equals(fileName)) {
				savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currPlaylist.id);
				return;
			}
			else if (null != currPlaylist){
				final Resources r = getResources();
				if (null != r) {
					// The new playlist keeps the current id, name and metadata and gains the
					// tracks from the four parallel resource arrays.
					playlistExpander = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.name);
					if (null != playlistExpander) {
						final String[] tracks = r.getStringArray(filesResId);
						final String[] titles = r.getStringArray(titlesResId);
						final String[] descriptions = r.getStringArray(descriptionsResId);
						final String[] trackTypes = r.getStringArray(trackTypesResId);
						playlistExpander.description = currPlaylist.description;
						playlistExpander.category = currPlaylist.category;
						playlistExpander.author = currPlaylist.author;
						playlistExpander.artwork = currPlaylist.artwork;
						newPlaylist = playlistExpander.addTracks(tracks, titles, descriptions, trackTypes).build();
					}
				}
			}
			
			if (null != playlistExpander && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (null != newPlaylist) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(newPlaylist);
				
				if (null != newPlaylist) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Receivers get the expanded broadcast before any save runs, so they hear
					// EXPANDED ahead of SAVED or the save error.
					currentPlaylist = newPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}

				// Save if requested
				if (savePlaylist) {
					savePlaylist(newPlaylist, fileName);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
			
		else if (ACTION_SAVE.equals(action)) {
			
			// savePlaylist sets SAVING again; setting it here also covers the path where it
			// returns early.
			setStatus(PlaylistStatus.SAVING);
			
			// Saves whatever the static field holds; null ends as ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		
		else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so a cancel reaches a job already running
	 * instead of waiting behind it in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (null != intent && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (null != playlistLoader)
				playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;

			if (null != playlistExpander)
				playlistExpander.cancel();
			
			stopSelf();
		}
		// The CANCEL intent is still queued, which is why onHandleIntent has an empty branch for
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reads the status field, so callers set the status before calling this.
	 */
	private void broadcastError(String fileName, String playlistId) {
		
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (null != fileName) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (null != playlistId) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(String fileName) {

		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Each change is written with commit, which is synchronous, so a readStatus call elsewhere
	 * sees it as soon as this returns.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		saveStatus(PREF_STATUS, s);
	}
	
	private void saveStatus(String prefKey, PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != prefs) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (null != prefsEditor) {
				prefsEditor.putString(prefKey, value.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Gives UNKNOWN when nothing is stored; a stored name that is not a PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus returnValue = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != prefs) {
			if (prefs.contains(PREF_STATUS)) {
				returnValue = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return returnValue;
	}

	public static String getActionPrefix() {
		return INTENT_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * EXPANDING counts as loading too.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as saving too, since an expand may end by saving.
	 */
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Lets other code seed the playlist that EXPAND and SAVE act on without a load.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist)
	{
		currentPlaylist = newPlaylist;
	}
}
