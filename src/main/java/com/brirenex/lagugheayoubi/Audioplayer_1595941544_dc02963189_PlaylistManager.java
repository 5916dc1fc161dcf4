/*
 * IntentService that loads a playlist file, expands the shared playlist from string-array
 * resources, or saves it, one intent at a time on a worker thread. Each step records its status
 * both in a field and in private shared preferences, so static helpers can report it without an
 * instance, and each run ends with a local broadcast of the outcome. Loaded or expanded playlists
 * become the static current playlist and are handed to AudioService. A CANCEL intent is caught in
 * onStartCommand on the main thread and flags the active loader or expander, so the worker reports
 * a cancelled result.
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
 * Loads, saves or expands the playlist in the background.
 */
public class Audioplayer_1595941544_dc02963189_PlaylistManager extends IntentService {
	/**
	 * Static, so every instance of the service and any caller of getCurrentPlaylist share the same
	 * playlist, and it outlives each service instance.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Obtained in onCreate; every broadcast method uses it, so none of them may run before
	 * onCreate.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set by a CANCEL intent on the main thread and read by the worker at set points in LOAD and
	 * EXPAND.
	 */
	private volatile boolean cancelled;
	/**
	 * Last loader used for a load or a save; kept in a field so a CANCEL or onDestroy can mark it
	 * cancelled while the worker is using it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Last expander built by an EXPAND intent; it stays set after that intent is done, so later
	 * LOAD intents also check whether it was cancelled.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Always sets a max age of 0, which turns the staleness check in loadPlaylist off, so a
	 * playlist loaded through this intent is read whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The LOAD action string must match the one onHandleIntent compares against, or the intent
		// is ignored.
		Intent intent = new Intent("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.action.LOAD", null, context,
				Audioplayer_1595941544_dc02963189_PlaylistManager.class);

		intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return intent;
	}

	public Audioplayer_1595941544_dc02963189_PlaylistManager() {
		super("Audioplayer_1595941544_dc02963189_PlaylistManager");
	}

	/**
	 * Opens and reads the file, setting a status on every outcome except a cancel, and returns the
	 * playlist only when it was read, else null. Example: a cancelled open leaves the status at
	 * LOADING and returns null, and onHandleIntent then sees the cancelled loader and reports
	 * CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before open so the time spent opening the file is not counted in its age.
				long now = System.currentTimeMillis();

				// The checks below read the timestamp and the cancel and failure state only after
				// open returns.
				loader.open(this, filename);

				// If the loader is cancelled but not failed, neither branch runs and no status is
				// set here.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Check if the file age is greater than the maximum accepted.
					long file_age = now - loader.timestamp;

					// A max age of 0 or less skips the check. A negative age, meaning the
					// timestamp is in the future, also counts as stale. Example: with the
					// 86,400,000 ms default, a file 90,000,000 ms old is STALE, nothing is read,
					// and the caller gets PLAYLIST_NOT_LOADED.
					if (max_age_millisecs > 0L && (file_age < 0 || file_age > max_age_millisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);

						// Let the audio service know about the loaded playlist.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// This catch must stay ahead of the IOException one, since FileNotFoundException
				// is a subclass and a later catch for it would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				// Save the error status.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status persisted by setStatus, so it works without a running instance. Returns
	 * UNKNOWN if nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Example: a stored "STALE" string turns back into PlaylistStatus.STALE; a string that
		// names no constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences name must stay identical to the one in putStatus, or the two sides would
		// read and write different files.
		SharedPreferences preferences = context.getSharedPreferences("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager", MODE_PRIVATE);

		if (preferences != null) {
			if (preferences.contains("STATUS")) {
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	public static String getPreferencesName() {
		return "com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.";
	}

	/**
	 * Replaces the shared playlist that SAVE and EXPAND work on; no status is stored and nothing
	 * is broadcast.
	 */
	static void setCurrentPlaylist(Playlist current_playlist) {
		Audioplayer_1595941544_dc02963189_PlaylistManager.currentPlaylist = current_playlist;
	}

	/**
	 * A null playlist, a null filename or an empty filename all give ERROR_SAVING and an error
	 * broadcast carrying whatever filename was given; otherwise the status moves to SAVING and
	 * ends as SAVED with a saved broadcast, or as ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// The loader field is replaced, so a CANCEL during a save flags this save's loader.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Keeps the in-memory and the persisted status in step. commit() writes synchronously, so
	 * getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus current_status) {
		status = current_status;
		putStatus("STATUS", current_status);
	}

	private void putStatus(String key, PlaylistStatus current_status) {
		SharedPreferences preferences = getSharedPreferences("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// The enum name is stored, which is what getStatus turns back into a constant with
				// valueOf.
				editor.putString(key, current_status.name());
				editor.commit();
			}
		}
	}

	// Broadcast status being changed:
	// - PlaylistStatus.EXPANDED -> "com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
	// - PlaylistStatus.SAVED -> "com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.broadcast.PLAYLIST_SAVED" + filename extra

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();

		intent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String current_playlist_id) {
		Intent intent = new Intent();

		intent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so setStatus must be called before every broadcastError.
		intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS", status.name());

		// A null filename is left out, so receivers can get an error broadcast with no filename
		// extra, as for a LOAD without one.
		if (filename != null) {
			intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
		}

		// Only EXPAND errors pass a playlist id, and only when a current playlist existed.
		if (current_playlist_id != null) {
			intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", current_playlist_id);
		}

		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These three read the persisted status, so they reflect the last value any instance stored,
	 * even once that instance is gone.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);	
	}

	@Override
	public void onDestroy() {
		// A loader in SAVING status is left alone; only loads are flagged as cancelled here.
		if (status != PlaylistStatus.SAVING) {
			// Only a loader still reading or writing is marked cancelled; a finished one is left
			// as it is.
			if (loader != null && (loader.isReading() || loader.isWriting()) ) {
				loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			}
		}

		// An expander that is pending or running is cancelled whatever the status.
		if (expander != null && (expander.isPending() || expander.isRunning()) ) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted before any check, so isLoadingOrExpanding reports true even
				// while the filename is validated.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");
				// The one-day default applies only when the extra is absent; createLoadIntent
				// always sets 0.
				long max_age_millisecs = intent.getLongExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600000L);
				Playlist loaded_playlist = null;

				// A null or empty filename skips loading and ends in ERROR_LOADING with an error
				// broadcast.
				if (filename != null && !"".equals(filename)) {
					loaded_playlist = loadPlaylist(filename, max_age_millisecs);

					// Any cancel flag wins over the result: even a successfully read playlist is
					// reported as CANCELLED_LOADING.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (loaded_playlist != null) {
							// broadcastLoaded also makes the loaded playlist the shared current
							// one.
							broadcastLoaded(filename, loaded_playlist);
						}
						else {
							// It carries whatever status loadPlaylist set, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							broadcastNotLoaded(filename);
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
			else if ("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPANDING is stored first, so isExpanding and the combined checks report it for
				// the whole run.
				setStatus(PlaylistStatus.EXPANDING);

				int files_res_id = 0;
				int titles_res_id = 0;
				int descriptions_res_id = 0;
				// Assigned and read only inside the branch below, which meets Java's definite
				// assignment rule without an initial value.
				int track_types_res_id;
				// Snapshot of the shared playlist, so a change to currentPlaylist during expansion
				// does not affect this run.
				Playlist original_playlist = currentPlaylist;
				Playlist expanded_playlist = null;
				Resources resources;
				String current_playlist_id = null;
				String filename = "";
				boolean save_after = false;

				if (original_playlist != null) {
					// The id is kept so every later error broadcast in this run can name the
					// playlist.
					current_playlist_id = original_playlist.id;

					files_res_id = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID", 0);
					titles_res_id = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptions_res_id = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					track_types_res_id = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off. A null filename with the flag set still
					// reaches savePlaylist, which reports ERROR_SAVING.
					save_after = ! "".equals(filename) && intent.getBooleanExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A CANCEL that arrived before this point stops the run before any expander is
					// built, and because the flag stays set, every later EXPAND in this instance
					// also stops here.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original_playlist.id);
						return;
					}
					else if (original_playlist != null) {
						// From here the expander field holds this run's expander, so a CANCEL
						// during the resource reads or addTracks reaches it.
						if ((resources = getResources()) != null) {
							// Create an empty expander.
							// It needs to be saved in case we want to cancel its task.
							expander = new Playlist.PlaylistExpander(original_playlist.id, original_playlist.name);

							if (expander != null) {
								// All four resource ids must be supplied. An id left at its
								// default of 0 is not a valid array resource, and getStringArray
								// throws.
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);

								// Carry the settings of the original playlist over to the expanded one.
								expander.author = original_playlist.author;
								expander.artwork = original_playlist.artwork;
								expander.description = original_playlist.description;
								expander.category = original_playlist.category;

								// Expand the playlist and keep the result in memory.
								expanded_playlist = expander.addTracks(files, titles, descriptions, track_types).build();
							}
						}
					}

					// Checked before the result so a cancel during expand is reported as
					// cancelled, not as expanded.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current_playlist_id);
					}
					else if (expanded_playlist != null) {
						// Order: EXPANDED is stored, AudioService gets the playlist, then
						// broadcastExpanded makes it the shared current playlist and announces it.
						setStatus(PlaylistStatus.EXPANDED);
						// Hand the audio service the expanded playlist.
						AudioService.onPlaylistExpanded(expanded_playlist);

						broadcastExpanded(expanded_playlist);

						// Save the expanded playlist only when the caller asked for it.
						if (save_after) {
							// Moves the status on from EXPANDED to SAVING and then to SAVED or
							// ERROR_SAVING.
							savePlaylist(expanded_playlist, filename);
						}
					}
					else {
						// Reached when no expanded playlist came out, for example when
						// getResources returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, current_playlist_id);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Without a current playlist there is nothing to expand and no id to report.
					broadcastError(null, null);
				}
			}
			else if ("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is stored here and again inside savePlaylist when the inputs are valid.
				setStatus(PlaylistStatus.SAVING);

				String filename;

				filename = intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");
				// Saves the shared playlist. If none is set, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Sent when a load ends without a playlist and without a cancel; receivers read the reason
	 * from the status extra.
	 */
	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();

		intent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();

		intent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.broadcast.PLAYLIST_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before the broadcast so receivers calling getCurrentPlaylist already get the loaded
		// playlist.
		currentPlaylist = playlist;
		intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
		// Needs a non-null playlist because its id is read; onHandleIntent calls this only after a
		// null check.
		intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist playlist) {
		Intent intent = new Intent();

		intent.setAction("com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Like broadcastLoaded, it replaces the shared playlist before sending, so SAVE and later
		// EXPAND intents work on the expanded one.
		currentPlaylist = playlist;
		intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService runs intents one at a time on a single worker thread. A CANCEL has to be
		// caught here, on the main thread, to reach the job already running. The cancelled flag is
		// never reset while this instance lives.
		if (intent != null && "com.brirenex.lagugheayoubi.Audioplayer_1595941544_dc02963189.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// The flag is set first, so the worker's next check sees it even if no loader or
			// expander exists yet.
			cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			}

			// After these flags, stopSelf leads to onDestroy, which again cancels any loader or
			// expander still active.
			if (expander != null) {
				expander.cancel();
			}

			// This service does not need to stay on.
			stopSelf();
		}

		// The CANCEL intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
