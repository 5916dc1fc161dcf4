/*
 * An IntentService that loads, expands and saves one shared playlist on its worker thread and
 * reports each outcome through local broadcasts. LOAD reads a file through a PlaylistLoader,
 * EXPAND builds a new playlist from the current one plus four string-array resources, and SAVE
 * writes the current playlist. Every step records a PlaylistStatus both in a volatile field and in
 * SharedPreferences, so the static is… helpers can query it without a service instance. CANCEL is
 * handled in onStartCommand on the main thread, where it flags the instance and cancels any live
 * loader or expander.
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

public class Audioplayer_1595941329_2f0729eb0d_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance in the process; only a successful LOAD, a
     * successful EXPAND or setCurrentPlaylist replace it.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while
     * onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent; LOAD checks it after reading and EXPAND checks it before
     * building.
     */
    private volatile boolean cancelled;

    public Audioplayer_1595941329_2f0729eb0d_PlaylistManager() {
        super("Audioplayer_1595941329_2f0729eb0d_PlaylistManager");
    }

    /**
     * Sends a max age of 0, which loadPlaylist treats as no limit, so a stored file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.brirenex.lagugheayoubi.Audioplayer_1595941329_2f0729eb0d.PlaylistManager.action.LOAD", null, context, Audioplayer_1595941329_2f0729eb0d_PlaylistManager.class);
        intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the header read is cancelled or fails, when the copy is stale, when the
     * file is missing, or on an I/O error. On a cancelled header read the status is left as the
     * caller set it (LOADING); a failed one ends as ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Captured before open so the age is measured from the start of the request, not
                // from when the header read finished.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    if (this.loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Example: max age 86400000 with a timestamp written two hours ago gives an age of
                // 7200000, so the file is read as FRESH. A timestamp later than now gives a
                // negative age, which counts as STALE unless the max age is non-positive.
                long ageMillis = currentTimeMillis - this.loader.timestamp;
                // A non-positive max age accepts the stored copy whatever its age.
                if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                    playlist = this.loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // Runs before currentPlaylist is replaced, which happens later in
                    // sendLoadedBroadcast.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Reads the persisted status, so it reflects the last step of the most recent instance even
     * after that instance is gone; with no stored key it returns UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.brirenex.lagugheayoubi.Audioplayer_1595941329_2f0729eb0d.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // constant name.
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getActionPrefix() {
        return "com.brirenex.lagugheayoubi.Audioplayer_1595941329_2f0729eb0d.PlaylistManager.";
    }

    /**
     * Sets the playlist that a later EXPAND uses as its source and a later SAVE writes.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            // The status must be set before the broadcast, since sendErrorBroadcast copies
            // this.status into its STATUS extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
            }
        }
    }

    /**
     * Every status change goes through here, so the field and the stored preference are updated
     * together.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatus("STATUS", playlistStatus);
    }

    private void putStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.brirenex.lagugheayoubi.Audioplayer_1595941329_2f0729eb0d.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously, so a static getStatus call made right after sees
                // the new value.
                edit.commit();
            }
        }
    }

    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each extra is attached only when it is non-null; receivers read the reason from the STATUS
     * extra, which holds the status set just before the call.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the stored status rather than any instance field, so they work from any
     * ContextWrapper.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so it must exist before onHandleIntent runs;
        // IntentService calls onCreate first.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks the loader CANCELLED only when no save is in progress and the loader is still
        // reading or writing; a SAVING status lets the write proceed untouched.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isReading() && !this.loader.isWriting()))) {
            this.loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        // The expander is cancelled only while it is pending or running.
        if (!(this.expander == null || !(this.expander.isPending() || this.expander.isRunning()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                // Set first so isLoadingOrExpanding reports true for the whole load, including the
                // filename check.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the default of 86400000 ms, 24 hours, applies;
                // createLoadIntent always overrides it with 0.
                long maxAgeMillis = intent.getLongExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation wins over a successful read: even with a playlist in hand, a
                // cancelled run reports CANCELLED_LOADING and does not replace currentPlaylist.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                } else if (loadedPlaylist != null) {
                    sendLoadedBroadcast(filename, loadedPlaylist);
                } else {
                    sendNotLoadedBroadcast(filename);
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes a local copy of the static so the rest of the branch works on one playlist
                // even if currentPlaylist changes meanwhile.
                Playlist source = currentPlaylist;
                if (source != null) {
                    String playlistId = source.id;
                    // Each missing resource-ID extra becomes 0.
                    int filesResId = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFilename = intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME");
                    // An empty filename disables saving; a null filename still reads the flag, so
                    // a save can be requested with no name and then fail inside savePlaylist as
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveFilename) ? intent.getBooleanExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, source.id);
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(source.id, source.name);
                            if (this.expander != null) {
                                this.expander.author = source.author;
                                this.expander.category = source.category;
                                this.expander.description = source.description;
                                this.expander.artwork = source.artwork;
                                // The four arrays are passed in a fixed order of files, titles,
                                // descriptions and track types, and the result inherits author,
                                // category, description and artwork from the source.
                                playlist = this.expander.addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId), resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId)).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // A cancelled expander gives CANCELLED_EXPANDING regardless of the build
                    // result; otherwise a null result gives ERROR_EXPANDING.
                    if (this.expander == null || !this.expander.isCancelled()) {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Receives the expanded playlist. currentPlaylist is replaced only
                            // afterwards.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                expandedIntent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcastManager.sendBroadcast(expandedIntent);
                            }
                            // When saving follows, the final stored status becomes SAVED or
                            // ERROR_SAVING, not EXPANDED.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, saveFilename);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                }
                // Reached only when there was no current playlist, so the error broadcast carries
                // neither a filename nor a playlist ID.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING if currentPlaylist or the
                // filename is missing; while SAVING, onDestroy does not cancel the write.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME"));
            } else {
                (getActionPrefix() + "action.CANCEL").equals(action);
            }
        }
    }

    /**
     * currentPlaylist is replaced before sending, so receivers calling getCurrentPlaylist see the
     * new playlist; with a null playlist nothing is sent.
     */
    private void sendLoadedBroadcast(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
            intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * The STATUS extra carries the reason set by loadPlaylist, such as NOT_FOUND, STALE or
     * ERROR_LOADING.
     */
    private void sendNotLoadedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS", this.status.name());
        intent.putExtra("com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is acted on here, on the main thread, because the worker thread may be busy with
        // an earlier intent; marking the loader state and cancelling the expander lets that
        // running work see the cancellation.
        if (intent != null && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed to super and so also reaches onHandleIntent, where it
        // matches no branch and changes nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
