/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. The static currentPlaylist is the playlist shared
 * with callers: a successful load or expand replaces it, and a save writes whatever it holds, so
 * expand and save depend on an earlier load or setCurrentPlaylist. Each step records a
 * PlaylistStatus twice, in a volatile field and in private SharedPreferences, and the static
 * getStatus and is... helpers read the stored copy. A cancel intent is handled in onStartCommand,
 * before it reaches the queue, by flagging the running loader or expander.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1595941600_e5e24edc59_PlaylistManager extends IntentService {
	/**
	 * Prefix for the action and broadcast names; with its trailing dot removed it is also the
	 * SharedPreferences file name shared by getStatus and putStatus.
	 */
	private static final String PACKAGE_PREFIX =
			"com.brirenex.lagugheayoubi.Audioplayer_1595941600_e5e24edc59.PlaylistManager.";	//$NON-NLS-1$
	private static final String EXTRA_PREFIX =
			"com.brirenex.lagugheayoubi.PlaylistManager.extra.";	//$NON-NLS-1$
	private static final String BROADCAST_PREFIX = PACKAGE_PREFIX + "broadcast.";	//$NON-NLS-1$
	
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";	//$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";	//$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";	//$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";	//$NON-NLS-1$
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";	//$NON-NLS-1$
	
	private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";	//$NON-NLS-1$
	private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";	//$NON-NLS-1$
	private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";	//$NON-NLS-1$
	private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";	//$NON-NLS-1$
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";	//$NON-NLS-1$
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";	//$NON-NLS-1$
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";	//$NON-NLS-1$
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";	//$NON-NLS-1$
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";	//$NON-NLS-1$
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";	//$NON-NLS-1$
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";	//$NON-NLS-1$
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";	//$NON-NLS-1$
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";	//$NON-NLS-1$
	
	/**
	 * Static, so it survives between service instances and is what getCurrentPlaylist returns;
	 * only a successful load, a successful expand or setCurrentPlaylist replaces it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * This instance's copy of the last status; the broadcasts read it to fill EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and touch the loader
	 * and expander that the worker thread is using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	private volatile boolean cancelled;
	
	/**
	 * Creates an intent that can be used to configure and start the service.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// A max age of 0 makes loadPlaylist accept the file at any age; an intent without this
		// extra would get the one-day default instead.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595941600_e5e24edc59_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
		
	// createLoadIntent
	}
	
	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	
	// getPackagePrefix
	}
	
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// The preferences file is PACKAGE_PREFIX without its trailing dot, the same file putStatus
		// writes; if no status has been stored yet, the result stays UNKNOWN.
		SharedPreferences preferences = context.getSharedPreferences(PACKAGE_PREFIX.substring(0, PACKAGE_PREFIX.length() - 1), MODE_PRIVATE);
		
		if ((preferences != null) && (preferences.contains("STATUS"))) {
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		// if
		}
		
		return result;
		
	// getStatus
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	
	// getCurrentPlaylist
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
		
	// setCurrentPlaylist
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
		
	// broadcastPlaylistSaved
	}
	
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The status name lets receivers tell which failure caused the broadcast, such as
		// CANCELLED_LOADING or ERROR_LOADING; filename and playlist id are added only when they
		// are known.
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		
		// if
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		// if
		}
		
		broadcastManager.sendBroadcast(intent);
		
	// broadcastError
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	
	// isExpanding
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	
	// isLoadingOrExpanding
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	
	// isSavingOrExpanding
	}
	
	private void putStatus(final String key, final PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PACKAGE_PREFIX.substring(0, PACKAGE_PREFIX.length() - 1), MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			
			if (preferencesEditor != null) {
				preferencesEditor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before setStatus
				// returns and the worker moves on.
				preferencesEditor.commit();
			
			// if
			}
		
		// if
		}
	
	// putStatus
	}
	
	/**
	 * Both copies are updated: the field for this instance's broadcasts and the preference for the
	 * static readers. The key "STATUS" must match the key that getStatus reads.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);	//$NON-NLS-1$
	
	// setStatus
	}
	
	/**
	 * Creates the service with a named worker thread.
	 */
	public Audioplayer_1595941600_e5e24edc59_PlaylistManager() {
		super("Audioplayer_1595941600_e5e24edc59_PlaylistManager");	//$NON-NLS-1$
	
	// Audioplayer_1595941600_e5e24edc59_PlaylistManager
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Every broadcast in this class uses this manager; onCreate runs before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
	// onCreate
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// onStartCommand runs on the main thread while the worker may still be busy with an
		// earlier intent, so a cancel set here reaches the loader or expander in progress. The
		// cancel intent is still passed to super, which queues it, and onHandleIntent then ignores
		// it.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			
			// if
			}
			
			if (expander != null) {
				expander.cancel();
			
			// if
			}
			
			stopSelf();
		
		// if
		}
		
		return super.onStartCommand(intent, flags, startId);
	
	// onStartCommand
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left alone, so an active write is not marked
		// cancelled on destroy. A running or pending expander is cancelled in every state.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isReading() || loader.isWriting()) {
					loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				
				// if
				}
			
			// if
			}
		
		// if
		}
		
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			
			// if
			}
		
		// if
		}
		
		super.onDestroy();
	
	// onDestroy
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra the default is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day;
				// createLoadIntent always passes 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
				
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// Cancellation takes precedence over the result: even if a playlist was read,
					// a cancel seen here reports CANCELLED_LOADING and leaves currentPlaylist
					// unchanged.
					if (cancelled || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					
					} else {
						if (playlist != null) {
							displayPlaylist(playlist, filename);
						
						} else {
							// Reached when loadPlaylist returned null without a cancel;
							// EXTRA_STATUS then carries the reason it set, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							Intent intent2 = new Intent();
							
							intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							
							intent2.putExtra(EXTRA_STATUS, status.name());
							intent2.putExtra(EXTRA_FILENAME, filename);
							
							broadcastManager.sendBroadcast(intent2);
						
						// if
						}
					
					// if
					}
				
				// if
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// The expansion works on this snapshot, and its id is kept in collectionId for the
				// error broadcasts below.
				Playlist originalPlaylist = currentPlaylist;
				
				if (originalPlaylist != null) {
					String collectionId = originalPlaylist.id;
					Playlist expandedPlaylist = null;
					
					// Resource ids of four string arrays that together describe each track: its
					// file, title, description and track type. Each id is 0 when its extra is
					// absent.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A save needs the extra set and a filename other than "". A null filename
					// passes this test, but savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) && //$NON-NLS-1$
							(intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					
					} else if (originalPlaylist != null) {
						Resources res = getResources();
						
						if (res != null) {
							expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
							
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// Carries the original playlist's author, artwork, description and
								// category over to the expanded playlist.
								expander.author = originalPlaylist.author;
								expander.artwork = originalPlaylist.artwork;
								expander.description = originalPlaylist.description;
								expander.category = originalPlaylist.category;
								
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								
							// if
							}
						
						// if
						}
					
					// if
					}
					
					// Checked after build, so a cancel that arrives during addTracks is reported
					// as CANCELLED_EXPANDING rather than as a success.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, collectionId);
					
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// Receives the expanded playlist, before currentPlaylist is swapped.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						Intent intent2 = new Intent();
						
						intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Swapped after AudioService receives the new playlist and before the
						// broadcast, so receivers that call getCurrentPlaylist see the expanded
						// one.
						currentPlaylist = expandedPlaylist;
						
						intent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						
						broadcastManager.sendBroadcast(intent2);
						
						if (saveAfterExpanding) {
							// The save runs on the same worker thread after the expanded
							// broadcast, so the status moves from EXPANDED to SAVING and then to
							// SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						
						// if
						}
						
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, collectionId);
					
					// if
					}
				
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				
				// if
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever currentPlaylist holds; if it is null, savePlaylist sets
				// ERROR_SAVING and broadcasts an error.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				
			} else if (ACTION_CANCEL.equals(action)) {
				
			// if
			}
		
		// if
		}
		
	// onHandleIntent
	}
	
	/**
	 * Returns the playlist only when the file opens and is fresh enough; otherwise it returns null
	 * and the status gives the reason. A maxAgeMillis of 0 or less turns off the age check.
	 * Example: with a max age of 86,400,000 ms and a file stamped 90,000,000 ms ago, the age
	 * exceeds the limit, so the status is STALE and the result is null. A timestamp in the future
	 * gives a negative age, which also counts as stale unless the check is off.
	 */
	private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
		Playlist result = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {				
			try {
				// The current time is read before open, so the age is measured from the start of
				// this call.
				long currentTime = System.currentTimeMillis();
				
				loader.open(this, filename);
				
				// If open was cancelled, the status stays LOADING and null is returned;
				// onHandleIntent then sees the cancelled loader and reports CANCELLED_LOADING.
				if ((!loader.isCancelled()) && (!loader.hasFailed())) {
					long fileTime = loader.timestamp;
					long age = currentTime - fileTime;
					
					if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
						result = loader.read(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService receives the playlist before displayPlaylist stores it as
						// currentPlaylist.
						AudioService.onPlaylistLoaded(result);
					
					} else {
						setStatus(PlaylistStatus.STALE);
					
					// if
					}
				
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				
				// if
				}
			
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// for a missing file to get NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			
			// try / catch
			}
		
		// if
		}
		
		return result;
	
	// loadPlaylist
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The new loader wraps the playlist and replaces the previous one in the field, so a
			// later cancel or onDestroy acts on this writer.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
				
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					
					broadcastError(filename, null);
				
				// try / catch
				}
			
			// if
			}
		
		// if
		}
	
	// savePlaylist
	}
	
	/**
	 * currentPlaylist is set before the broadcast is sent, so receivers already see the loaded
	 * playlist.
	 */
	private void displayPlaylist(final Playlist playlist, final String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			currentPlaylist = playlist;
			
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcastManager.sendBroadcast(intent);
		
		// if
		}
	
	// displayPlaylist
	}
	
// Audioplayer_1595941600_e5e24edc59_PlaylistManager
}
