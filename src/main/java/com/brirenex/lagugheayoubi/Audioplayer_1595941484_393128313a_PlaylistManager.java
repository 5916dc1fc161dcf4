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
 * An {@link IntentService} that loads, expands and saves playlists on its
 * worker thread and reports the results with local broadcasts.
 */
public class Audioplayer_1595941484_393128313a_PlaylistManager extends IntentService {

    private static final String ACTION_BASE = "com.brirenex.lagugheayoubi.Audioplayer_1595941484_393128313a.PlaylistManager.";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

    private static final String EXTRA_BASE = "com.brirenex.lagugheayoubi.";
    private static final String EXTRA_FILENAME = EXTRA_BASE + "PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE
            + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE
            + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE
            + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_BASE + "PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE
            + "PlaylistManager.extra.PLAYLIST_ID";

    private static final String BROADCAST_BASE = "com.brirenex.lagugheayoubi.Audioplayer_1595941484_393128313a.PlaylistManager.";
    private static final String BROADCAST_ERROR = BROADCAST_BASE
            + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE
            + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE
            + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE
            + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE
            + "broadcast.PLAYLIST_SAVED";

    /**
     * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening to long.
     * It is used only when a load intent has no max-age extra.
     */
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    private static final String SHARED_PREFS = "com.brirenex.lagugheayoubi.Audioplayer_1595941484_393128313a.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;

    /*
     * These are accessed from both the worker thread and the main thread
     * (onStartCommand) and need to be visible.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile boolean cancelled;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static Playlist currentPlaylist;

    public Audioplayer_1595941484_393128313a_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1595941484_393128313a_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load a playlist file.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {

        /*
         * MAX_AGE_MILLISECS is set to 0 here to load a saved file whatever its
         * age
         */
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1595941484_393128313a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Must be a long, because onHandleIntent reads it with getLongExtra, which would return
        // its default for an int value. 0 means any age is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Loads a {@link Playlist} from a saved file
     *
     * @param filename the file name of the saved {@link Playlist}
     * @param maxAgeMilliSecs if the file is older than this, then it's ignored
     * and the status is set to STALE. 0 or less means load the file whatever
     * its age
     *
     * @return the loaded Playlist if the operation succeeded, null if not
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // load.
                long now = System.currentTimeMillis();
                loader.open(this, filename);

                /*
                 * ..if the loading has been cancelled or is inactive, stop
                 */
                if (loader.isCancelled() || loader.hasFailed()) {
                    // A cancel leaves the caller's LOADING until onHandleIntent reports it; a
                    // failure ends as ERROR_LOADING.
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // A negative difference (saved time ahead of now) counts as stale unless
                // maxAgeMilliSecs <= 0. For example, a file saved 90,000,000 ms ago with a one-day
                // limit is STALE.
                long millisecsSinceSaved = now - loader.timestamp;
                if (maxAgeMilliSecs <= 0
                        || (millisecsSinceSaved >= 0 && millisecsSinceSaved <= maxAgeMilliSecs)) {
                    /*
                     * Build the playlist from the loaded data and hand it to
                     * the audio service.
                     */
                    playlist = loader.read(this);
                    // FRESH is written before AudioService gets the playlist, so anything reading
                    // the status from it sees FRESH.
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }

            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, separate from ERROR_LOADING, and null
                // is returned.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * @return the current loading or saving status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);

        if (sharedPrefs != null && sharedPrefs.contains(PREF_STATUS)) {
            // putStatus stores status.name(), so valueOf maps it back to the same constant.
            status = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN
                    .name()));
        }

        return status;
    }

    public static String getActionPrefix() {
        // BROADCAST_BASE is the same string, so this prefix matches broadcast actions as well as
        // request actions.
        return ACTION_BASE;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Tells the caller whether a playlist is expanding
     *
     * @param context a {@link ContextWrapper} giving context to the enclosing
     * activity or service
     *
     * @return true if a playlist is being expanded
     */
    static boolean isExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        // The status comes from shared preferences, so any component can check it without a
        // reference to the service.
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Tells the caller whether a playlist is loading or expanding
     *
     * @param context a {@link ContextWrapper} giving context to the enclosing
     * activity or service
     *
     * @return true if a playlist is being loaded or expanded
     */
    static boolean isLoading(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        // EXPANDING counts as loading here and as saving in isSaving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Tells the caller whether a playlist is being saved or expanded
     *
     * @param context a {@link ContextWrapper}
     *
     * @return true if a playlist is being saved or expanded
     */
    static boolean isSaving(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Save a playlist
     *
     * @param playlist the playlist to save
     * @param filename the name of the file to save it to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename gives ERROR_SAVING. broadcastError then leaves out the filename
        // extra when it is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;

        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
        }

        if (loader == null) {
            return;
        }
        try {
            loader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

    }

    /**
     * Writes the current loading or saving status to shared preferences
     *
     * @param status the current loading or saving status
     */
    private void setStatus(PlaylistStatus status) {

        // The field is set first because broadcastError reads this.status for EXTRA_STATUS.
        this.status = status;

        putStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);

    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value once this returns.
                prefsEditor.commit();
            }

        }

    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever setStatus stored last, so callers set the status before broadcasting.
        intent.putExtra(EXTRA_STATUS, this.status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onDestroy() {

        // A loader that is saving is not cancelled, so a save in progress can run to the end.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();

        Playlist playlist = null;

        if (ACTION_LOAD.equals(action)) {
            // LOADING is set before validation, so isLoading is true for the whole request.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The one-day default applies only when the extra is absent. createLoadIntent always
            // passes 0.
            final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    PLAYLIST_MAX_AGE_MILLISECS);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            playlist = loadPlaylist(filename, maxAgeMilliseconds);

            /*
             * If cancelled during loading, broadcast an error and return
             */
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is static, so it is shared by every instance of this
                    // service. It is replaced only by a successful load.
                    currentPlaylist = playlist;

                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }

            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());

                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            }

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Read once into a local so that a concurrent setCurrentPlaylist cannot change the
            // base halfway through expanding.
            final Playlist basePlaylist = currentPlaylist;

            /*
             * Without a playlist to expand, broadcast an error and return
             */
            if (basePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String playlistId = basePlaylist.id;

            // The four ids default to 0, and getStringArray is called on each, so all four must be
            // supplied.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                    0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag and a non-empty name. A null filename passes here, and
            // savePlaylist then reports it as ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                    EXTRA_SAVE_AFTER_EXPANDING, false);

            Resources resources = null;
            Playlist expanded = null;

            /*
             * If cancelled before getting this far, broadcast an error and
             * leave the playlist unexpanded
             */
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;

            /*
             * Expand the playlist with the files, titles, descriptions and
             * track types from string array resources
             */
            } else if (basePlaylist != null && null != (resources = getResources()) && null != (expander =
                    new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name))) {

                /*
                 * Get arrays for files, titles, etc from the resources
                 */
                final String[] files = resources.getStringArray(filesResId);
                final String[] titles = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                expander.author = basePlaylist.author;
                expander.category = basePlaylist.category;
                expander.description = basePlaylist.description;
                expander.artwork = basePlaylist.artwork;
                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
            }

            /*
             * If cancelled during expansion, broadcast an error and return
             */
            if (expander != null && (expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (expanded != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expanded);

                if (expanded != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is updated before the broadcast, so getCurrentPlaylist and
                    // EXTRA_PLAYLIST_ID refer to the same playlist.
                    currentPlaylist = expanded;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }

                if (saveAfterExpanding) {
                    savePlaylist(expanded, filename);
                }

            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again, or ERROR_SAVING if the playlist or filename is
            // missing.
            setStatus(PlaylistStatus.SAVING);

            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // onStartCommand runs on the main thread before the intent is queued. The cancel
                // therefore takes effect at once instead of waiting behind queued work.
                cancelled = true;

                /*
                 * It is possible, if the cancel intent is handled very quickly,
                 * to get here before the loader or expander have been created,
                 * I.e. they are still null, hence the checking below.
                 */
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // onDestroy follows and also cancels a pending or running expander.
                stopSelf();
            }
        }

        // The cancel intent is still queued and reaches onHandleIntent, which does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
