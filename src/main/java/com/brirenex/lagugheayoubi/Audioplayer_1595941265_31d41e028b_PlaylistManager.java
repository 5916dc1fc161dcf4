/*
 * Background intent service that loads, expands and saves one shared playlist, handling queued
 * intents one at a time on its worker thread. The playlist in use lives in a static field; a
 * successful load or expand replaces it, and a save writes it to a file. Each status change is
 * kept in a field and also committed to shared preferences, so other components can poll progress
 * through readStatus and the isX helpers. Outcomes go out as local broadcasts carrying the
 * filename, playlist id or status name. A cancel request is caught in onStartCommand, flags the
 * loader and expander, and stops the service.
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

public class Audioplayer_1595941265_31d41e028b_PlaylistManager extends IntentService {
	
	/**
	 * Actions read in onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
	 */
	private static final String ACTION_LOAD =
			"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE =
			"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND =
			"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL =
			"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager.action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = 
			"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = 
			"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_ERROR = 
			"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys use a shorter prefix than the action and broadcast strings.
	 */
	public static final String EXTRA_FILENAME = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Static, so it outlives any one service instance and is shared with the static accessors
	 * below.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy touch these on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL and never reset, so for the rest of this instance's life every load or
	 * expand reports cancellation.
	 */
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcaster;
	
	public Audioplayer_1595941265_31d41e028b_PlaylistManager() {
		// The name passed to super labels the worker thread.
		super("Audioplayer_1595941265_31d41e028b_PlaylistManager");
	}

	/**
	 * A max age of 0 means no age limit in loadPlaylist; a LOAD intent built without this extra
	 * gets the one-day default instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595941265_31d41e028b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	/**
	 * Commit is synchronous, so the caller blocks until the status is on disk.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Save status to SharedPreferences in order to make it visible to different components
		// of the application
		saveStatus("STATUS", status);
	}

	/**
	 * Callers set the status first, so the STATUS extra tells receivers which failure occurred;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Returns the playlist only when it opens cleanly and is young enough; otherwise null, with
	 * status saying why. Example: maxAge 86400000 and a file two days old give playlistAge
	 * 172800000, which exceeds maxAge, so status becomes STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before open, so time spent opening does not count toward the
				// age.
				final long now = System.currentTimeMillis();
				loader.open(this, filename);
				// A cancelled open that did not fail sets no status here; onHandleIntent reports
				// it as CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long playlistAge = now - loader.timestamp;
					// A timestamp in the future gives a negative age and counts as stale unless
					// maxAge is 0 or less.
					if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
						result = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist before onHandleIntent stores it in
						// currentPlaylist and broadcasts.
						AudioService.onPlaylistLoaded(result);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file is told apart from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * A null playlist, or a null or empty filename, skips the write and ends as ERROR_SAVING with
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (!(playlist == null || filename == null || "".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Putting the new loader in the shared field lets onDestroy see it, though onDestroy
			// leaves the loader alone while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					success = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (success) {
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(
				"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(key, value.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when nothing was stored; a stored name that is not a PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(android.content.ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager", 0);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Goes by the stored status rather than the field, so any component with a context can call
	 * it.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		final PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Only SAVING and EXPANDING give true; LOADING and every finished state give false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		final PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Matches the prefix of the action and broadcast strings, not that of the extra keys.
	 */
	public static String getPackagePrefix() {
		return "com.brirenex.lagugheayoubi.Audioplayer_1595941265_31d41e028b.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Load and expand assign the field directly rather than through this setter.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcaster is needed by every broadcast method; onCreate runs before any intent
		// reaches onHandleIntent.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left alone; otherwise an active read or write is
		// marked CANCELLED, and a running or pending expander is cancelled as well.
		if (status != PlaylistStatus.SAVING && loader != null &&
				(loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one intent at a time in arrival order, so load, expand and
		// save never overlap within one instance.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so pollers see it briefly even
				// for a bad request.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME); 
				// Defaults to one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// Is filename valid?
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation wins even when the playlist was read, and an expander cancelled
					// by an earlier EXPAND also makes this load report cancellation.
					if (cancelled || (loader != null && loader.isCancelled()) ||
							( expander != null && expander.isCancelled())) {
						// Loading was cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						// Was playlist loaded successfully ?
						if (playlist != null) {
							// Notify clients
							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers calling
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							bcastIntent.putExtra(EXTRA_FILENAME, filename);
							bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		        			broadcaster.sendBroadcast(bcastIntent);
						}
					}
					else {
						// Notify clients about unsuccessful load
						Intent out = new Intent();
						out.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						out.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is the one loadPlaylist set, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						out.putExtra(EXTRA_STATUS, this.status.name());
						out.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(out);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Rebuilds the current playlist's tracks from four string-array resources whose
				// ids arrive as extras.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist oldPlaylist = currentPlaylist;
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String oldPlaylistId = oldPlaylist.id;
					
				// A missing id defaults to 0, and getStringArray throws
				// Resources.NotFoundException for id 0.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// A null filename passes this test, so saving can be asked for without one;
				// savePlaylist then reports ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				Playlist newPlaylist = null;
				
				// Check if expanding was cancelled
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylistId);
					return;
				}
				else if (oldPlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						// The expander takes the old id and name, and the rest of the metadata is
						// copied just below.
						expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.description = oldPlaylist.description;
							expander.category = oldPlaylist.category;
							expander.author = oldPlaylist.author;
							expander.artwork = oldPlaylist.artwork;
							newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Check if expanding was cancelled
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylistId);
				}
				else if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Called with the new playlist, before currentPlaylist is replaced.
					AudioService.onPlaylistExpanded(newPlaylist);
					if (newPlaylist != null) {
						// Notify clients
						Intent bcastIntent = new Intent();
						bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before the broadcast, so receivers read the expanded playlist.
						currentPlaylist = newPlaylist;
						bcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
	        			broadcaster.sendBroadcast(bcastIntent);
					}
					// Save expanded playlist
					if (saveAfterExpanding) {
						// Runs after the EXPANDED broadcast, so clients get that first and then
						// either SAVED or an error broadcast.
						savePlaylist(newPlaylist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldPlaylistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at this moment; if it is null the save ends
				// as ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Nothing needs to be done here
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so a CANCEL reaches the work in progress
		// at once instead of waiting its turn in the queue.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// Stop loading
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				}
				// Stop expanding
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf without an id stops the service even with intents still queued, and
				// onDestroy then cancels whatever is left.
				stopSelf();
			}
		}
		// The CANCEL intent is still handed to super, which queues it for onHandleIntent, where it
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
