/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. Every step records a
 * PlaylistStatus both in mStatus and in private preferences under the key "STATUS", so static
 * helpers such as readStatus and isLoadingOrExpanding can query progress from another component. A
 * loaded or expanded playlist is kept in the static mCurrentPlaylist, which EXPAND and SAVE then
 * work from, so a LOAD must succeed before either has anything to act on. CANCEL is intercepted in
 * onStartCommand on the main thread, where it flags the shared volatile fields that the worker
 * checks.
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

@SuppressWarnings("deprecation")
public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Prefix for the request actions and, through BROADCAST_BASE, for every broadcast action as
     * well.
     */
    private static final String ACTION_BASE = "com.brirenex.lagugheayoubi.Audioplayer_1595940037_d365d29111.PlaylistManager.";
    /**
     * Name of the preferences file that writeStatus writes and readStatus reads; both must use it
     * for the status to be shared.
     */
    private static final String PREFERENCES_NAME = "com.brirenex.lagugheayoubi.Audioplayer_1595940037_d365d29111.PlaylistManager";
    private static final String EXTRA_BASE = "com.brirenex.lagugheayoubi.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

    public static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
    public static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";

    public static final String EXTRA_STATUS = EXTRA_BASE + "extra.STATUS";
    public static final String EXTRA_FILENAME = EXTRA_BASE + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "extra.SAVE_AFTER_EXPANDING";

    private LocalBroadcastManager mBroadcastManager;

    /**
     * The loader and expander are volatile because onStartCommand and onDestroy cancel them from
     * the main thread while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader mLoader;
    private volatile Playlist.PlaylistExpander mExpander;
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL in onStartCommand and checked by the LOAD and EXPAND branches of
     * onHandleIntent.
     */
    private volatile boolean mCancelled;

    /**
     * Static so the current playlist outlives a single service instance, which IntentService stops
     * once its queue is empty.
     */
    private static Playlist mCurrentPlaylist;

    public AudioplayerPlaylistManager() {
        // The name given to IntentService labels its worker thread.
        super("Audioplayer_1595940037_d365d29111_PlaylistManager");
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        mBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends the current mStatus as EXTRA_STATUS, so callers set the failure status first; the file
     * name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
        if (fileName != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        mBroadcastManager.sendBroadcast(broadcastIntent);
    }

    // the status is kept in private preferences so that other components can read it
    private void writeStatus(String status, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(status, value.name());
                // commit writes synchronously before returning, so a readStatus called just after
                // setStatus sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Reads the same "STATUS" key that setStatus writes; with no stored value yet the result is
     * UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper hostActivity) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = hostActivity.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return (status);
    }

    /**
     * Keeps the in-memory status used by broadcastError and the stored copy used by readStatus in
     * step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        mStatus = newStatus;
        writeStatus("STATUS", mStatus);
    }

    /**
     * Returns null unless the file opens, is not cancelled, has not failed and is young enough. A
     * cancel leaves the caller's LOADING status in place; a failure without an exception ends as
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMs) {
        mLoader = new Playlist.PlaylistLoader();
        Playlist newPlaylist = null;
        if (mLoader != null) {
            try {
                long now = System.currentTimeMillis();
                mLoader.open(this, fileName);
                if (!mLoader.isCancelled()) {
                    if (!mLoader.hasFailed()) {
                        // The age is measured from a time taken before open. For example, with
                        // maxAgeMs 86400000 (the default in onHandleIntent) and a file stamped
                        // 90,000,000 ms earlier, dtm is 90,000,000, over the limit, so the status
                        // becomes STALE and null is returned. A negative dtm, from a timestamp
                        // later than now, also counts as STALE unless maxAgeMs is 0 or less.
                        long dtm = (now - mLoader.timestamp);
                        if ((maxAgeMs <= 0) || ((dtm >= 0) && (dtm <= maxAgeMs))) {
                            newPlaylist = mLoader.read(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService is told before onHandleIntent sends the loaded
                            // broadcast.
                            AudioService.onPlaylistLoaded(newPlaylist);
                        }
                        else
                            setStatus(PlaylistStatus.STALE);
                    }
                    else
                        setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return(newPlaylist);
    }

    static Intent loadIntent(Context context, String fileName) {
        // Builds an explicit LOAD intent targeting this class with no age limit, so a saved copy
        // is accepted however old it is.
        Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); //0 == no maximum age
        return(intent);
    }

    /**
     * Receivers can filter on this prefix, since both the request actions and the broadcast
     * actions begin with it.
     */
    public static String getActionPrefix() {
        return(ACTION_BASE);
    }

    static Playlist getCurrentPlaylist() {
        return(mCurrentPlaylist);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        mCurrentPlaylist = playlist;
    }

    /**
     * These checks read the stored preference, not mStatus, so they work from any component with a
     * ContextWrapper, even while no service instance is running.
     */
    static boolean isExpanding(ContextWrapper hostActivity) {
        return(readStatus(hostActivity) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper hostActivity) {
        PlaylistStatus myStatus = readStatus(hostActivity);
        return((myStatus == PlaylistStatus.LOADING) || (myStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper hostActivity) {
        PlaylistStatus myStatus = readStatus(hostActivity);
        return((myStatus == PlaylistStatus.SAVING) || (myStatus == PlaylistStatus.EXPANDING));
    }

    private void savePlaylist(Playlist playlist, String destinationFileName) {
        boolean success = false;
        if (playlist != null) {
            if ((destinationFileName != null) && !"".equals(destinationFileName)) {
                setStatus(PlaylistStatus.SAVING);
                // Built around the playlist, the loader acts as a writer; keeping it in mLoader
                // lets a CANCEL reach a write in progress.
                mLoader = new Playlist.PlaylistLoader(playlist); //init the saver with given playlist
                if (mLoader != null) {
                    try {
                        mLoader.write(this, destinationFileName);
                        success = true;
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(destinationFileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Every failure path (null playlist, null or empty file name, or an IOException from
        // write) ends here with ERROR_SAVING and an error broadcast naming the destination.
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(destinationFileName, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, since every result of onHandleIntent goes out
        // through it.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is running the loader is left alone; in other states a reading or writing
        // loader is marked cancelled. A running or pending expansion is cancelled in every state.
        if (mStatus != PlaylistStatus.SAVING) {
            if (mLoader != null) {
                if (mLoader.isReading() || mLoader.isWriting()) {
                    mLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
                }
            }
        }
        if (mExpander != null) {
            if (mExpander.isRunning() || mExpander.isPending()) {
                mExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        Playlist newPlaylist = null;

        if (intent != null) {

            action = intent.getAction();

            // LOAD: the status stays LOADING until loadPlaylist replaces it, and any cancellation
            // overwrites it with CANCELLED_LOADING below.
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than one day (86,400,000 ms) are rejected as
                // stale; loadIntent passes 0 to lift the limit.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if ((fileName != null) && !"".equals(fileName)) {
                    newPlaylist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // Cancellation is taken from any source: the service flag, the loader, or an
                    // expander left from an earlier EXPAND in this instance. It wins even when a
                    // playlist was read.
                    if (mCancelled || ((mLoader != null) && mLoader.isCancelled()) || ((mExpander != null) && mExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (newPlaylist != null) {

                            if (newPlaylist != null) {
                                //broadcast intent
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replacing the static playlist before broadcasting lets receivers
                                // call getCurrentPlaylist and get the new one.
                                mCurrentPlaylist = newPlaylist;

                                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                mBroadcastManager.sendBroadcast(broadcastIntent); //send the intent
                            }
                        } else {
                            //CASE: failed to load audioplaylist

                            //broadcast intent
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            mBroadcastManager.sendBroadcast(broadcastIntent); //send the intent
                        }
                    }
                } else {
                    // A null or empty file name is reported as ERROR_LOADING without creating a
                    // loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                int filesId, titlesId, descriptionsId, typesId;
                String currentPlaylistFileName, playListId;
                boolean saveAfterExpanding;
                Playlist mPlaylist;

                setStatus(PlaylistStatus.EXPANDING);

                mPlaylist = getCurrentPlaylist();
                if (mPlaylist != null) {

                    playListId = mPlaylist.id;
                    newPlaylist = null;

                    // A missing id extra stays 0, which names no resource, so callers supply all
                    // four array ids that the expansion below reads.
                    filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    currentPlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
                    saveAfterExpanding = false;
                    // A null file name passes this test, so the save flag is still read;
                    // savePlaylist then rejects the null name and reports ERROR_SAVING.
                    if (!"".equals(currentPlaylistFileName))
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A CANCEL that arrived before this point stops the expansion before any
                    // resources are read.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, mPlaylist.id);
                        return;
                    } else if (mPlaylist != null) {

                        Resources r = getResources();
                        if (r != null) {
                            // The expander starts from the current playlist's id, name and
                            // metadata, and the four resource arrays supply the tracks to add.
                            mExpander = new Playlist.PlaylistExpander(mPlaylist.id, mPlaylist.name);
                            if (mExpander != null) {
                                String[] files = r.getStringArray(filesId);
                                String[] titles = r.getStringArray(titlesId);
                                String[] descriptions = r.getStringArray(descriptionsId);
                                String[] types = r.getStringArray(typesId);
                                mExpander.description = mPlaylist.description;
                                mExpander.author = mPlaylist.author;
                                mExpander.artwork = mPlaylist.artwork;
                                mExpander.category = mPlaylist.category;
                                newPlaylist = mExpander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    //CASE: the above expansion was interrupted by cancellation
                    if ((mExpander != null) && mExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, mPlaylist.id);
                    } else {
                        if (newPlaylist != null) {

                            // AudioService hears of the expansion, and mCurrentPlaylist is
                            // replaced, before the EXPANDED broadcast goes out.
                            setStatus(PlaylistStatus.EXPANDED);

                            AudioService.onPlaylistExpanded(newPlaylist);

                            if (newPlaylist != null) {
                            //broadcast intent
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            //replace mCurrentPlaylist with the expanded version
                                mCurrentPlaylist = newPlaylist;

                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                mBroadcastManager.sendBroadcast(broadcastIntent); //send the intent
                            }

                            // Saving after the EXPANDED broadcast moves the status on to SAVED or
                            // ERROR_SAVING, so a later readStatus no longer shows EXPANDED.
                            if (saveAfterExpanding) {
                                savePlaylist(newPlaylist, currentPlaylistFileName);
                            }
                        } else {
                            //CASE: failed to expand audioplaylist
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            //broadcast intent
                            broadcastError(null, playListId);
                        }
                    }
                } else {
                    //CASE: no current play list
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Without a loaded playlist there is nothing to expand; the error carries
                    // neither file name nor id.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                String fileName;

                // SAVING is stored even when savePlaylist then rejects a null playlist or empty
                // name and switches to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist mPlaylist = getCurrentPlaylist();
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(mPlaylist, fileName);
            }
            else if (ACTION_CANCEL.equals(action)) {
                //nothing doing
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action;
        if (intent != null) {
            action = intent.getAction();
            // Runs on the main thread as soon as the intent is delivered, not after earlier queued
            // intents, so it can interrupt the request onHandleIntent is working on.
            if (ACTION_CANCEL.equals(action)) {
                mCancelled = true;

                //request cancellation
                if (mLoader != null)
                    mLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
                if (mExpander != null)
                    mExpander.cancel();

                // stopSelf leads to onDestroy, which cancels any running loader or expander again.
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to IntentService, which queues it for onHandleIntent,
        // where it does nothing.
        return(super.onStartCommand(intent, flags, startId));
    }

}
