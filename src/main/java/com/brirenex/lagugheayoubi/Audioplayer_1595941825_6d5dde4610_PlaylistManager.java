/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Each status change is also written to
 * SharedPreferences, so the static readStatus helpers can query it from other components. A
 * successful load or expand becomes the static currentPlaylist, which later EXPAND and SAVE
 * requests act on; a load must therefore come first, or setCurrentPlaylist must be called. CANCEL
 * is handled in onStartCommand on the main thread, which sets the volatile flags that the worker
 * thread checks.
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
public class Audioplayer_1595941825_6d5dde4610_PlaylistManager extends IntentService {

    /**
     * Actions and broadcasts use this prefix, but the extras use a shorter one, so senders and
     * receivers must use these constants rather than build the keys themselves.
     */
    public static final String PREFIX = "com.brirenex.lagugheayoubi.Audioplayer_1595941825_6d5dde4610.PlaylistManager.";
    public static final String ACTION_LOAD = PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * These are sent through LocalBroadcastManager, so only receivers registered in this app's
     * process get them.
     */
    public static final String PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String ERROR = PREFIX + "broadcast.ERROR";

    public static final String EXTRA_STATUS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * It is static so it outlives each service instance; this is how a loaded playlist reaches a
     * later EXPAND or SAVE intent.
     */
    private static Playlist currentPlaylist;

    /**
     * These are volatile because the worker thread assigns them, while onStartCommand and
     * onDestroy read and cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * This holds the last value given to setStatus; broadcastError and broadcastNotLoaded copy it
     * into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this, and nothing resets it, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1595941825_6d5dde4610_PlaylistManager() {
        super("Audioplayer_1595941825_6d5dde4610_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist. A load intent without the
     * extra gets the 24-hour default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595941825_6d5dde4610_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns a playlist only in the FRESH case. STALE, NOT_FOUND, ERROR_LOADING and cancellation
     * all return null, and the status field tells them apart.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before open, so the time spent opening does not count toward
                // the file's age.
                long now = System.currentTimeMillis();
                loader.open(this, filename);

                // If the loader was cancelled, the status stays LOADING and null is returned; a
                // failure ends as ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    boolean tooOld;
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, the
                    // age exceeds the limit, so the file is STALE. A negative age, meaning a
                    // timestamp in the future, is also stale.
                    long ageMillisecs = now - loader.timestamp;

                    if (maxAgeMillisecs > 0) {
                        tooOld = ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs;
                    } else {
                        tooOld = false;
                    }

                    if (tooOld) {
                        setStatus(PlaylistStatus.STALE);

                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told about the playlist here, before onHandleIntent
                        // broadcasts the load.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the value that storeStatus persisted, so it works without a running service instance.
     * It returns UNKNOWN when the key is absent; a stored name that matches no constant makes
     * valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.brirenex.lagugheayoubi.Audioplayer_1595941825_6d5dde4610.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            String value = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(value);
        }

        return result;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and goes straight to
     * ERROR_SAVING and an error broadcast. On success the early return keeps SAVED from being
     * overwritten.
     */
    private void savePlaylist(Playlist currPlaylist, String filename) {
        if (currPlaylist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the loader field lets onStartCommand reach the writer. onDestroy leaves it
            // alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(currPlaylist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field and the preferences are updated together, so in-process broadcasts and readStatus
     * callers see the same state.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(
                "com.brirenex.lagugheayoubi.Audioplayer_1595941825_6d5dde4610.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the status is on disk before the broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so setStatus must be called before this. The
     * filename and id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast method uses this manager, so they depend on onCreate having run.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A read or write in progress is marked cancelled, except during a save, which is left to
        // finish.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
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
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is missing the limit is 86400000 ms, which is 24 hours.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist currPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                    // All three cancel signals are checked, because a CANCEL can arrive on the
                    // main thread while loadPlaylist is running.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (currPlaylist != null) {
                            broadcastLoaded(filename, currPlaylist);

                        } else {
                            // A null result without cancellation means STALE, NOT_FOUND or
                            // ERROR_LOADING, and receivers read which one from EXTRA_STATUS.
                            broadcastNotLoaded(filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currPlaylist = currentPlaylist;
                String playlistId = null;

                if (currPlaylist != null) {
                    playlistId = currPlaylist.id;
                    // A missing resource id reads as 0, so callers must supply all four arrays.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check because "".equals(null) is false.
                    // savePlaylist then rejects it with ERROR_SAVING after the expansion succeeds.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist;
                    if (cancelled) {
                        expandedPlaylist = null;

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currPlaylist.id);
                        return;

                    } else if (currPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.name);

                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypesText = resources.getStringArray(trackTypesResId);

                                // The metadata is copied from the current playlist; only the
                                // tracks come from the resource arrays.
                                expander.description = currPlaylist.description;
                                expander.author = currPlaylist.author;
                                expander.artwork = currPlaylist.artwork;
                                expander.category = currPlaylist.category;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypesText).build();

                            } else {
                                expandedPlaylist = null;
                            }

                        } else {
                            expandedPlaylist = null;
                        }

                    } else {
                        expandedPlaylist = null;
                    }

                    // Cancellation is checked first, so a build that finished after a cancel is
                    // still reported as cancelled, not as expanded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is told before broadcastExpanded, which also makes the
                        // expanded playlist current.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastExpanded(expandedPlaylist);

                        // The save status (SAVED or ERROR_SAVING) then replaces EXPANDED in the
                        // stored status.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist currPlaylist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // savePlaylist sets SAVING again and handles a null playlist or filename itself.
                savePlaylist(currPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // actual cancellation is handled by {@code #onStartCommand}
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf without a start id asks the service to stop, which leads to onDestroy.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * loadPlaylist has already set the status that explains why nothing was loaded.
     */
    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastLoaded(String filename, Playlist currPlaylist) {
        if (currPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // The loaded playlist becomes current at this point, before receivers hear about it,
            // so they can fetch it through getCurrentPlaylist.
            currentPlaylist = currPlaylist;

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, currPlaylist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastExpanded(Playlist currPlaylist) {
        if (currPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = currPlaylist;

            intent.putExtra(EXTRA_PLAYLIST_ID, currPlaylist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }
}
