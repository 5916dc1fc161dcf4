/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reporting each outcome through local broadcasts. Each step's PlaylistStatus is kept both in the
 * status field and in private SharedPreferences, so other components can poll it through
 * readStatus and the is... helpers. A load opens the stored file, rejects it when it is older than
 * the requested maximum age, and then reads it; an expand builds a new playlist from the static
 * currentPlaylist plus tracks from four string-array resources and may save it; a save writes
 * currentPlaylist. A CANCEL intent is handled in onStartCommand on the main thread, where it flags
 * the running loader and expander so the worker discards their results.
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

public class Audioplayer_1595941712_6a4e91696a_PlaylistManager extends IntentService {

	/**
	 * Set by loadPlaylist and savePlaylist on the worker thread and read by onStartCommand and
	 * onDestroy on the main thread, hence volatile; it always refers to the most recent loader,
	 * whether it is reading or writing.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	
	/**
	 * Created once per expand request; onStartCommand and onDestroy cancel it from the main
	 * thread.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Set only by a CANCEL intent and never cleared in this class, so once set, every later load
	 * or expand handled by this service instance reports a cancelled status.
	 */
	private volatile boolean cancelled;

	/**
	 * Builds a LOAD request for filename; the zero maximum age disables the staleness check in
	 * loadPlaylist, whereas an intent without this extra gets the one-day default of 86,400,000
	 * ms.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audioplayer_1595941712_6a4e91696a_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1595941712_6a4e91696a_PlaylistManager.class);
		intent.putExtra(Audioplayer_1595941712_6a4e91696a_PlaylistManager.EXTRA_FILENAME, filename);
		// Load the playlist regardless of its age.
		intent.putExtra(Audioplayer_1595941712_6a4e91696a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private LocalBroadcastManager broadcastManager;

	/**
	 * Mirrors the last value passed to setStatus; the failure broadcasts copy its name into
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static final String ACTION_LOAD = "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager.action.LOAD";

	private static final String ACTION_EXPAND = "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager.action.EXPAND";

	private static final String ACTION_SAVE = "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager.action.SAVE";
	
	private static final String ACTION_CANCEL = "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager.action.CANCEL";

	private static final String ACTION_PLAYLIST_LOADED = "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager.broadcast.PLAYLIST_LOADED";

	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String ACTION_PLAYLIST_EXPANDED = "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String ACTION_PLAYLIST_SAVED = "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String ACTION_PLAYLIST_ERROR = "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_STATUS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS";

	private static final String EXTRA_FILENAME = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PREFS_NAME = "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager";

	private static final String PREF_STATUS = "STATUS";

	/**
	 * Shared by all instances in the process: EXPAND and SAVE read it as their input, and a
	 * successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1595941712_6a4e91696a_PlaylistManager() {
		super("Audioplayer_1595941712_6a4e91696a_PlaylistManager");
	}

	public static String getPackagePrefix() {
		return "com.brirenex.lagugheayoubi.Audioplayer_1595941712_6a4e91696a.PlaylistManager.";
	}

	/**
	 * Reads the persisted status rather than the field, so it works from any ContextWrapper even
	 * when no service instance exists; with nothing stored it returns UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1595941712_6a4e91696a_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Like the other status checks, this one reads SharedPreferences on each call instead of the
	 * instance field.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is delivered, so every broadcast sent from onHandleIntent can
		// rely on it being set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs when the queue empties or after stopSelf from a CANCEL; a loader that is neither
	 * reading nor writing, or one used while status is SAVING, keeps its state.
	 */
	@Override
	public void onDestroy() {
		// Cancel an unfinished load unless a save is in progress.
		if (status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isReading() || playlistLoader.isWriting())) {
			playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
		}
		// Cancel an unfinished expansion.
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist.PlaylistExpander pe;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms; intents
				// from buildLoadIntent override it with 0.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
				Playlist playlist = null;
				// A null or empty filename fails at once with ERROR_LOADING, and no loader is
				// created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// The result is discarded if any cancellation arrived while loading: the
					// service flag, the loader's own state, or an expander cancelled by the same
					// CANCEL intent; pe holds one read of the volatile field.
					if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled())
							&& ((pe = playlistExpander) == null || !pe.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								intent = new Intent();
								intent.setAction(ACTION_PLAYLIST_LOADED);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								intent.putExtra(EXTRA_FILENAME, filename);
								intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(intent);
							}
						} else {
							// A null playlist with no cancellation carries the status that
							// loadPlaylist left behind, such as STALE, NOT_FOUND or ERROR_LOADING,
							// in EXTRA_STATUS.
							intent = new Intent();
							intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.putExtra(EXTRA_STATUS, status.name());
							intent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(intent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local, so later assignments to currentPlaylist do not change
				// which base this request expands.
				Playlist basePlaylist = currentPlaylist;
				Playlist playlist = null;
				if (basePlaylist != null) {
					final String baseId = basePlaylist.id;
					// Each resource id defaults to 0 when the extra is absent; getStringArray
					// throws Resources.NotFoundException for an unknown id, so callers must supply
					// all four.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs both the flag and a non-empty filename; a null filename passes
					// this test, but savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, basePlaylist.id);
						return;
					} else if (basePlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
							if (playlistExpander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander pe2 = playlistExpander;
								// Copies the header fields so the expanded playlist keeps the base
								// playlist's author, description, category and artwork.
								pe2.author = basePlaylist.author;
								pe2.description = basePlaylist.description;
								pe2.category = basePlaylist.category;
								pe2.artwork = basePlaylist.artwork;
								Playlist.PlaylistExpander expanded = pe2.addTracks(files, titles, descriptions, trackTypes);
								playlist = expanded.build();
							}
						}
					}
					// Cancellation is checked before the result, so a cancel during addTracks or
					// build is reported even when build returned a playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, baseId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the expanded playlist, before currentPlaylist is
						// replaced.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							intent = new Intent();
							{
								intent.setAction(ACTION_PLAYLIST_EXPANDED);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(intent);
							}
						}
						// Saving happens after the EXPANDED broadcast, so the persisted status
						// moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, baseId);
					}
				} else {
					// No base playlist is loaded, so the error broadcast carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again and checks both the playlist and the filename
				// before writing.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here, everything's in onStartCommand().
			}
		}
	}

	private void sendSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Every failure path uses this; it sends the current status name, so setStatus must be called
	 * first for receivers to see the right cause.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns the playlist only after a successful read that is fresh enough; every other outcome
	 * returns null and leaves the reason in status, except a cancellation without failure, which
	 * leaves status at LOADING for the caller's cancel check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			PlaylistStatus status;
			try {
				final long loadingStarted = System.currentTimeMillis();
				playlistLoader.open(this, filename);
	
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					if (playlistLoader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
			
				// Age of the stored copy: with loadingStarted 100,000,000 and timestamp 99,000,000
				// it is 1,000,000 ms, under the one-day default, so loading goes on; a negative
				// age, from a timestamp in the future, is treated as stale too.
				final long loadingTook = loadingStarted - playlistLoader.timestamp;
				if (maxAgeMillisecs > 0L && (loadingTook < 0 || loadingTook > maxAgeMillisecs)) {
					// The stored copy is older than the allowed maximum age.
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				Playlist result = playlistLoader.read(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService receives the playlist here, before the caller's cancel check, so it
				// is notified even when the LOADED broadcast is later withheld.
				AudioService.onPlaylistLoaded(result);
				return result;
			} catch (FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(status);
		}
		return null;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise it writes
	 * through a new loader and broadcasts SAVED or the error.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing playlistLoader makes a CANCEL during the write target this writer, while
		// onDestroy leaves it alone because status is SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) {
			return;
		}
		try {
			playlistLoader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * commit writes synchronously, so the persisted status is in place before any broadcast that
	 * follows it.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Runs on the main thread as soon as the intent arrives, unlike onHandleIntent, so a CANCEL
	 * takes effect while an earlier request is still being handled; super still queues the intent,
	 * which then reaches the empty CANCEL branch.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf ends the service, which runs onDestroy and its own cancel checks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
