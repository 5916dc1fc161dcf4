/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and records progress as a status kept both in a field and in private shared preferences, so
 * other components can query it through readStatus and the is* helpers. Loading opens a file,
 * rejects it if it is too old, then hands the result to AudioService and makes it the static
 * current playlist. Expanding rebuilds the current playlist with tracks from four string-array
 * resources and can save it afterwards. Each outcome goes out as a local broadcast, while cancel
 * requests are handled in onStartCommand.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1595940116_68512e03c7_PlaylistManager extends IntentService {
	// IntentService can perform, e.g. ACTION_LOAD action
	private static final String ACTION_LOAD = "com.brirenex.lagugheayoubi.Audioplayer_1595940116_68512e03c7.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.brirenex.lagugheayoubi.Audioplayer_1595940116_68512e03c7.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.brirenex.lagugheayoubi.Audioplayer_1595940116_68512e03c7.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brirenex.lagugheayoubi.Audioplayer_1595940116_68512e03c7.PlaylistManager.action.CANCEL";
	
	private static final String BASE_PACKAGE = "com.brirenex.lagugheayoubi.Audioplayer_1595940116_68512e03c7.";
	private static final String PREFIX = BASE_PACKAGE + "PlaylistManager";
	/**
	 * Gives the preference-file name used here followed by a dot, for building names derived from
	 * it.
	 */
	public static String keyPrefix(){
		return PREFIX + '.';
	}
	
	// and extra parameters
	public static final String EXTRA_FILENAME = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLIS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// receiver actions
	public static final String BROADCAST_PLAYLIST_LOADED = BASE_PACKAGE + "PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BASE_PACKAGE + "PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BASE_PACKAGE + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BASE_PACKAGE + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = BASE_PACKAGE + "PlaylistManager.broadcast.ERROR";
	
	/**
	 * Static, so it outlives any one service instance and is what the static getters and setters
	 * read and write.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The loader, expander and cancelled fields are volatile because onStartCommand touches them
	 * on the main thread while onHandleIntent assigns them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	/**
	 * Mirrors the last value passed to setStatus; broadcasts read this field, not the stored
	 * preference.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audioplayer_1595940116_68512e03c7_PlaylistManager() {
		super("Audioplayer_1595940116_68512e03c7_PlaylistManager");
	}
	
/**
 * Creates an intent that starts this service to perform action LOAD with the
 * given parameters. If the requested task is already running, the request
 * will be queued.
 *
 * @see IntentService
 */
static Intent createLoadIntent(Context c, String filename) {
	Intent i = new Intent(ACTION_LOAD, null, c, Audioplayer_1595940116_68512e03c7_PlaylistManager.class);
	i.putExtra(EXTRA_FILENAME, filename);
	// A max age of 0 turns the age check in load off, whereas an intent without this extra gets
	// the 24-hour default in onHandleIntent.
	i.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
	return i;
}

/**
 * Handle action LOAD
 */
private Playlist load(String filename, long maxAgeMillis) {
	Playlist p = null;
	PlaylistStatus newStatus;
	loader = new Playlist.PlaylistLoader();
	if (loader != null) {
		try {
			// The current time is taken before open, so time spent opening does not add to the
			// file's age.
			long now = System.currentTimeMillis();
			loader.open(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				// Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before now,
				// age exceeds the limit and the result is STALE with a null playlist; a timestamp
				// in the future (negative age) is also STALE.
				long age = now - loader.timestamp;
				if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
					newStatus = PlaylistStatus.STALE;
				}
				else {
					p = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(p);
					return p;
				}
			}
			else {
				// A cancelled but not failed loader leaves the status at LOADING and returns null;
				// onHandleIntent then records CANCELLED_LOADING.
				if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				return p;
			}
		}
		catch (FileNotFoundException e) {
			// This catch must stay before the IOException one, since FileNotFoundException is its
			// subclass.
			newStatus = PlaylistStatus.NOT_FOUND;
		}
		catch (IOException e) {
			e.printStackTrace();
			newStatus = PlaylistStatus.ERROR_LOADING;
		}
		setStatus(newStatus);
	}
	return p;
}

static PlaylistStatus readStatus(ContextWrapper c) {
	PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
	SharedPreferences prefs = c.getSharedPreferences(PREFIX, MODE_PRIVATE);
	if (prefs != null && prefs.contains("STATUS")) {
		// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
		// constant name.
		readStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	}
	return readStatus;
}

static void setCurrentPlaylist(Playlist p) {
	currentPlaylist = p;
}

private void save(Playlist playlist, String filename) {
	// A null playlist, null filename or empty filename skips writing and falls through to
	// ERROR_SAVING plus an error broadcast.
	if (playlist != null && filename != null && !"".equals(filename)) {
		setStatus(PlaylistStatus.SAVING);
		// Replacing the loader field lets onStartCommand's cancel reach the writer as well.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	setStatus(PlaylistStatus.ERROR_SAVING);
	broadcastError(filename, null);
}
	
private void setStatus(PlaylistStatus newStatus) {
	status = newStatus;
	// commit writes synchronously, so once setStatus returns, readStatus from any component sees
	// the new value.
	writeStatus("STATUS", newStatus);
}

private void broadcastSaved(String filename) {
	Intent i = new Intent();
	i.setAction(BROADCAST_PLAYLIST_SAVED);
	i.addCategory(Intent.CATEGORY_DEFAULT);
	i.putExtra(EXTRA_FILENAME, filename);
	localBroadcastManager.sendBroadcast(i);
}

private void writeStatus(String key, PlaylistStatus newStatus) {
	SharedPreferences prefs = getSharedPreferences(PREFIX, MODE_PRIVATE);
	if (prefs != null) {
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString(key, newStatus.name());
			editor.commit();
		}
	}
}

private void broadcastError(String filename, String playlistId) {
	Intent i = new Intent();
	i.setAction(BROADCAST_ERROR);
	i.addCategory(Intent.CATEGORY_DEFAULT);
	// Carries whatever status was set just before, so callers set the status first and then
	// broadcast.
	i.putExtra(EXTRA_STATUS, status.name());
	if (filename != null) {
		i.putExtra(EXTRA_FILENAME, filename);
	}
	if (playlistId != null) {
		i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	}
	localBroadcastManager.sendBroadcast(i);
}

static Playlist getCurrentPlaylist() {
	return currentPlaylist;
}

static boolean isExpanding(ContextWrapper c) {
	return readStatus(c) == PlaylistStatus.EXPANDING;
}

static boolean isLoading(ContextWrapper c) {
	PlaylistStatus status = readStatus(c);
	// Expanding also counts as loading for callers of this check.
	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
}

static boolean isSavingOrExpanding(ContextWrapper c) {
	PlaylistStatus status = readStatus(c);
	return status == PlaylistStatus.SAVING || status== PlaylistStatus.EXPANDING;
}

@Override
public void onCreate() {
	super.onCreate();
	// onCreate runs before any onHandleIntent call, so the broadcast manager is ready for every
	// handler.
	localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
}

@Override
public void onDestroy() {
	// A loader that is reading or writing is marked cancelled on destroy, except while the status
	// is SAVING, which leaves a save to run on.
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
	if (intent != null) {
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// 1000 * 60 * 60 * 24 = 86,400,000 ms, used only when the extra is absent.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS,
					1000 * 60 * 60 * 24); // default is 24 hours
			if (filename != null && !"".equals(filename)) {
				Playlist p = load(filename, maxAgeMillis);
				// Cancellation may come from the service flag, the loader or the expander; any of
				// them turns the result into CANCELLED_LOADING.
				if (!cancelled && (loader == null || !loader.isCancelled()) &&
						(expander == null || !expander.isCancelled())) {
					if (p != null) {
						if (p != null) {
							// broadcast success
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is set before sending, so receivers calling
							// getCurrentPlaylist see the new one.
							setCurrentPlaylist(p);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}
					}
					else {
						// broadcast failure
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status name tells receivers why nothing was loaded, such as STALE or
						// NOT_FOUND.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(broadcast);
					}
				}
				else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {

			setStatus(PlaylistStatus.EXPANDING);
			Playlist arg = null;
			// Works on a snapshot of the static field, so a concurrent setCurrentPlaylist cannot
			// change the playlist mid-expansion.
			final Playlist oldCurrentPlaylist = currentPlaylist;
			String playlistId = "";
			int filesResId = 0;
			int titlesResId = 0;
			int descriptionsResId = 0;
			int trackTypesResId = 0;
			boolean saveAfterExpanding = false;
			String filename = "";
			if (oldCurrentPlaylist != null) {
				playlistId = oldCurrentPlaylist.id;
				// A missing resource-id extra leaves 0, which getStringArray rejects with
				// Resources.NotFoundException.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, since "".equals(null) is false; save then
				// reports ERROR_SAVING.
				saveAfterExpanding = !"".equals(filename) && 
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// A cancel seen before any work starts ends the request at once with the old
				// playlist's id.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldCurrentPlaylist.id);
					return;
				}
				else if (oldCurrentPlaylist != null) {
					Resources r = getResources();
					if (r != null) {
						expander = new Playlist.PlaylistExpander(oldCurrentPlaylist.id, 
								oldCurrentPlaylist.name);
						if (expander != null) {
							String[] files = r.getStringArray(filesResId);
							String[] titles = r.getStringArray(titlesResId);
							String[] descriptions = r.getStringArray(descriptionsResId);
							String[] trackTypes = r.getStringArray(trackTypesResId);
							// Author, category, description and artwork are copied so the expanded
							// playlist keeps the old metadata.
							expander.author = oldCurrentPlaylist.author;
							expander.category = oldCurrentPlaylist.category;
							expander.description = oldCurrentPlaylist.description;
							expander.artwork = oldCurrentPlaylist.artwork;
							arg = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Cancellation is checked after build, so a cancelled expansion discards its
				// result and leaves the current playlist unchanged.
				if (expander != null && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (arg != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist before it becomes the current one.
					AudioService.onPlaylistExpanded(arg);
					if (arg != null) {
						// broadcast success
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(arg);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, arg.id);
						localBroadcastManager.sendBroadcast(broadcast);	
					}
					if (saveAfterExpanding) {
						// Saving runs in the same worker call, moving the status from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						save(arg, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else {
				// Without a current playlist there is nothing to expand, so the error carries no
				// playlist id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever is current at this moment; if none, save reports ERROR_SAVING.
			Playlist oldCurrentPlaylist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			save(oldCurrentPlaylist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// handled by onStartCommand
		}
	}
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {
	if (intent != null) {
		final String action = intent.getAction();
		if (ACTION_CANCEL.equals(action)) {
			// Runs on the main thread before the intent is queued, so it reaches a load or
			// expansion already running instead of waiting behind it.
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// The cancel intent is still passed to super and queued, and onHandleIntent then
			// ignores it.
			stopSelf();
		}
	}
	return super.onStartCommand(intent, flags, startId);
}

}
