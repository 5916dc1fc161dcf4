/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread,
 * reporting each outcome by local broadcast. A load reads a file through Playlist.PlaylistLoader
 * and stores the result in the static current playlist. An expand rebuilds that playlist from four
 * string-array resources through Playlist.PlaylistExpander, replaces it, and can save it. A save
 * writes the current playlist to a file. Each status change goes to both mStatus and shared
 * preferences, so the static query helpers can read progress without a service instance. Cancel is
 * handled in onStartCommand on the main thread, and the worker checks the cancel flags after each
 * step returns.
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

public class Audioplayer_1595941132_6ef7493ff6_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives this service instance; load and expand replace it, and
     * expand and save read it.
     */
    private static Playlist sCurrentPlaylist;
    /**
     * Written on the worker thread and read by onDestroy and broadcastError; volatile so reads on
     * other threads see the latest status.
     */
    private volatile PlaylistStatus mStatus;
    /**
     * Set by the worker during an expand and cancelled from the main thread by onStartCommand or
     * onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistExpander mExpander;
    private volatile Playlist.PlaylistLoader mLoader;
    /**
     * Set only by a cancel request on the main thread; once true, no later load or expand handled
     * by this instance will succeed.
     */
    private volatile boolean mCancelled;
    private LocalBroadcastManager mBroadcastManager;
    private static final String PREFS_FILE = "com.brirenex.lagugheayoubi.Audioplayer_1595941132_6ef7493ff6.PlaylistManager";
    private static final String SUFFIX = ".";
    /**
     * Gives the preferences-file name plus the separator, the same stem that every action and
     * broadcast string below starts with.
     */
    public static String getPrefix() {
        return PREFS_FILE + SUFFIX;
    }

    /**
     * Extras use a shorter stem than actions and broadcasts, so a receiver must use these exact
     * constants and not derive keys from getPrefix.
     */
    private static final String EXTRA_PREFIX = "com.brirenex.lagugheayoubi.PlaylistManager" + SUFFIX;

    private static final String PREF_STATUS = "STATUS";

    private static final String ACTION_LOAD = PREFS_FILE + SUFFIX + "action" + SUFFIX + "LOAD";
    private static final String ACTION_SAVE = PREFS_FILE + SUFFIX + "action" + SUFFIX + "SAVE";
    private static final String ACTION_EXPAND = PREFS_FILE + SUFFIX + "action" + SUFFIX + "EXPAND";
    private static final String ACTION_CANCEL = PREFS_FILE + SUFFIX + "action" + SUFFIX + "CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            PREFS_FILE + SUFFIX + "broadcast" + SUFFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PREFS_FILE + SUFFIX + "broadcast" + SUFFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            PREFS_FILE + SUFFIX + "broadcast" + SUFFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            PREFS_FILE + SUFFIX + "broadcast" + SUFFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            PREFS_FILE + SUFFIX + "broadcast" + SUFFIX + "ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra" + SUFFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "extra" + SUFFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "extra" + SUFFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "extra" + SUFFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "extra" + SUFFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "extra" + SUFFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "extra" + SUFFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "extra" + SUFFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
            EXTRA_PREFIX + "extra" + SUFFIX + "STATUS";

    /**
     * Builds an explicit load request. A max age of 0 turns off the staleness check in
     * loadPlaylist, so a file of any age is accepted. Leaving the extra out would give the one-day
     * default in onHandleIntent.
     */
    static Intent createLoadIntent(Context packageContext,
                                   String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, packageContext,
                com.brirenex.lagugheayoubi.Audioplayer_1595941132_6ef7493ff6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1595941132_6ef7493ff6_PlaylistManager() {
        super(com.brirenex.lagugheayoubi.Audioplayer_1595941132_6ef7493ff6_PlaylistManager.class.getSimpleName());
        mStatus = PlaylistStatus.UNKNOWN;
    }

    /**
     * Reads the status that setStatus stores as an enum name and maps it back with valueOf. If
     * nothing has been written yet, including before the first request, it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(
                        sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /* package */ static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /* package */ static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /* package */ static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /* package */ static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }

    /* package */ static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The broadcast manager is fetched here, not in the constructor, because a context is only
     * usable once the service is created. Every broadcast helper depends on it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running so the file is written out. Only reads, or writes
        // that belong to a load, are marked cancelled.
        if (mStatus != PlaylistStatus.SAVING) {
            if (mLoader != null) {
                if (mLoader.isReading() || mLoader.isWriting()) {
                    mLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
                }
            }
        }
        if (mExpander != null) {
            if (mExpander.isPending() || mExpander.isRunning()) {
                mExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A cancel intent has already set the flags in onStartCommand. It still reaches this
            // queue, where its branch does nothing.
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 hours. This default applies only when the extra is missing;
                // createLoadIntent always sets it to 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // The cancel check runs before the result is looked at, so even a successful
                    // read is reported as CANCELLED_LOADING. The status set by loadPlaylist is
                    // overwritten. An expander cancelled by an earlier request on this instance
                    // also counts.
                    if (mCancelled || (mLoader != null && mLoader.isCancelled())
                            || (mExpander != null && mExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes current before the broadcast is sent, so a
                            // receiver that calls getCurrentPlaylist sees it.
                            sCurrentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            mBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status is whatever loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        mBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist extractedPlaylist = null;
                // Read once into a local, so a later change to the static field does not affect
                // this expand.
                final Playlist unexpandedPlaylist = sCurrentPlaylist;
                if (unexpandedPlaylist != null) {
                    String playlistId = unexpandedPlaylist.id;
                    // Each id defaults to 0 when absent. Callers must pass ids of existing string
                    // arrays, which are read in order as files, titles, descriptions and types.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename keeps the flag, and
                    // savePlaylist then reports ERROR_SAVING. For example, filename null with the
                    // flag true gives EXPANDED, then ERROR_SAVING plus an error broadcast.
                    final boolean saveAfterExpanding = "".equals(filename) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else {
                        if (unexpandedPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                mExpander = new Playlist.PlaylistExpander(unexpandedPlaylist.id,
                                        unexpandedPlaylist.name);
                                if (mExpander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources
                                            .getStringArray(descriptionsResId);
                                    String[] types = resources
                                            .getStringArray(trackTypesResId);
                                    // Metadata is copied from the unexpanded playlist, so the
                                    // expanded one keeps its author, description, artwork and
                                    // category. Only the tracks come from resources.
                                    mExpander.author = unexpandedPlaylist.author;
                                    mExpander.description = unexpandedPlaylist.description;
                                    mExpander.artwork = unexpandedPlaylist.artwork;
                                    mExpander.category = unexpandedPlaylist.category;
                                    extractedPlaylist = mExpander.addTracks(files, titles, descriptions,
                                            types).build();
                                }
                            }
                        }
                    }
                    // Checked after build returns, because onStartCommand or onDestroy can cancel
                    // the expander while it runs.
                    if (mExpander != null && mExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (extractedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is handed the expanded playlist, before it becomes the
                            // current one.
                            AudioService.onPlaylistExpanded(extractedPlaylist);
                            if (extractedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced only after AudioService has been handed the new
                                // playlist, and before the broadcast, so receivers see the
                                // expanded version as current.
                                sCurrentPlaylist = extractedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, extractedPlaylist.id);
                                mBroadcastManager.sendBroadcast(broadcastIntent);
                            }
                            // Saving happens on this same worker call after the expanded
                            // broadcast. Listeners therefore get PLAYLIST_EXPANDED first and then
                            // PLAYLIST_SAVED or ERROR.
                            if (saveAfterExpanding) {
                                savePlaylist(extractedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Always saves the current playlist; the request carries only the target filename.
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                final Playlist playlist = sCurrentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing.
            }
        }
    }

    /**
     * Keeps the in-memory and stored status in step. The static readers see only the stored copy,
     * so skipping the write would hide progress from them.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;
        writeStatusPref(PREF_STATUS, status);
    }

    private void writeStatusPref(String pref, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(pref, status.name());
                // commit writes synchronously, so the stored status is current before the next
                // step runs or the next broadcast goes out.
                editor.commit();
            }
        }
    }


    /**
     * Returns null when the loader is cancelled or failed, when the file is stale, or when an
     * exception occurs. Each case except cancellation records its own status. On cancellation the
     * status stays LOADING, and the caller sets CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        mLoader = new Playlist.PlaylistLoader();
        if (mLoader != null) {
            try {
                // The time is taken before open, so the time spent opening does not count toward
                // the file's age.
                long now = System.currentTimeMillis();
                mLoader.open(this, filename);
                if (mLoader.isCancelled() || mLoader.hasFailed()) {
                    if (mLoader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                long age = now - mLoader.timestamp;
                // A timestamp in the future gives a negative age and also counts as stale. For
                // example, with a max age of 86400000 and a timestamp 90000000 ms before now, the
                // age of 90000000 exceeds the limit and the load stops with STALE.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = mLoader.read(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService gets the playlist here, before onHandleIntent makes it current and
                // broadcasts it.
                AudioService.onPlaylistLoaded(playlist);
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
     * Shared by the save action and by expand with save. Only a non-null playlist and a non-empty
     * filename reach the writer.
     */
    private void savePlaylist(final Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing mLoader lets onDestroy see that a write is under way. While the status is
            // SAVING, onDestroy leaves this loader alone.
            mLoader = new Playlist.PlaylistLoader(playlist);
            if (mLoader != null) {
                try {
                    mLoader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread while the worker may be busy, so the flags are set
                // directly and not queued behind the current request.
                mCancelled = true;
                if (mLoader != null) {
                    mLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
                }
                if (mExpander != null) {
                    mExpander.cancel();
                }
                // stopSelf ends the service once the queue drains, and onDestroy then cancels any
                // expander still pending or running.
                stopSelf();
            }
        }
        // Still passed on, so the cancel intent is queued like any other and reaches
        // onHandleIntent's no-op branch.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        mBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status extra holds the reason, for example CANCELLED_LOADING or ERROR_SAVING. Filename
     * and playlist id are added only when known, so a receiver must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        mBroadcastManager.sendBroadcast(broadcastIntent);
    }

}
