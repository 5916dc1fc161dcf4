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
 * This class provides a background service for loading and expanding playlists.
 *
 *
 */

public class Audioplayer_1595941948_93b0b884b1_PlaylistManager extends IntentService
{
    /**
     * Action names are the shared prefix plus a suffix, e.g. getPrefix() + "action.LOAD".
     * getPrefix() is a static method, so it can run inside this static initializer.
     */
    static final String ACTION_LOAD = getPrefix() + "action.LOAD";
    /**
     * This mirrors the last value written by setStatus(). broadcastError() and the not-loaded
     * broadcast read it, so set the status before sending either one.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private static final String ACTION_SAVE = getPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
    private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
    static final String EXTRA_FILENAME = "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.brirenex.lagugheayoubi.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.brirenex.lagugheayoubi.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.brirenex.lagugheayoubi.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.brirenex.lagugheayoubi.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.brirenex.lagugheayoubi.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.brirenex.lagugheayoubi.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID = "com.brirenex.lagugheayoubi.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.brirenex.lagugheayoubi.PlaylistManager.extra.STATUS";

    /**
     * This is both the preferences file holding the status and the base of every broadcast action
     * name. The broadcast names use ".broadcast." and the intent actions use ".action.", so the
     * two sets never collide.
     */
    private static final String STATUS_PREFERENCE_NAME =
            "com.brirenex.lagugheayoubi.Audioplayer_1595941948_93b0b884b1.PlaylistManager";
    private static final String STATUS_PREFERENCE_KEY = "STATUS";

    private static final String ACTION_PLAYLIST_LOADED =
            STATUS_PREFERENCE_NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            STATUS_PREFERENCE_NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            STATUS_PREFERENCE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_SAVED =
            STATUS_PREFERENCE_NAME + ".broadcast.PLAYLIST_SAVED";
    static final String ACTION_ERROR = STATUS_PREFERENCE_NAME + ".broadcast.ERROR";

    /**
     * These fields are volatile because onStartCommand() and onDestroy() run on the main thread,
     * while onHandleIntent() runs on the IntentService worker thread and replaces these objects.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only onStartCommand() sets this, and nothing resets it. Every later intent this instance
     * handles sees the cancellation.
     */
    private volatile boolean cancelled;
    /**
     * This is static, so it outlives any one service instance. A later SAVE or EXPAND intent works
     * on whatever was loaded or set last.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Default constructor.
     */

    public Audioplayer_1595941948_93b0b884b1_PlaylistManager()
    {
        super(Audioplayer_1595941948_93b0b884b1_PlaylistManager.class.getSimpleName());
    }

    /**
     * Helper method for creating an intent which will start this service with a playlist
     * load action.
     *
     * @param context   Context to use to create the intent
     * @param filename  The name of the playlist file to load
     * @return  An intent which will start this service with a playlist load action
     */

    static Intent createLoadIntent(Context context, String filename)
    {
        //  Create the intent then add the arguments specific to loading the playlist.
        //  We set the max age to zero, which disables the age check on the loaded playlist.

        Intent intent = new Intent(ACTION_LOAD, null, context,
                        Audioplayer_1595941948_93b0b884b1_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Load the specified playlist file.
     *
     * @param filename  The name of the file to load
     * @param maxAge    The maximum age in milliseconds, or zero to accept any age
     * @return      The playlist or null if one could not be loaded
     */

    private Playlist loadPlaylist(String filename, long maxAge)
    {
        //  Create a loader and then load the playlist.

        Playlist playlist = null;

        // The loader is stored in the field before loading so that a cancel arriving on the main
        // thread can reach it mid-load.
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                //  Get the current UTC time and then load the playlist from the
                //  specified location.

                long now = System.currentTimeMillis();

                loader.open(this, filename);

                //  If the load succeeded get a playlist object.
                //  Otherwise set the appropriate status corresponding to the
                //  error that occurred.

                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Example: now = 1,000,000 and timestamp = 940,000 gives an age of 60,000 ms,
                    // which a maxAge of 86,400,000 accepts.
                    long age = now - loader.timestamp;

                    // With maxAge 0 both checks are skipped. A negative age, meaning the timestamp
                    // is later than now, counts as stale.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge)))
                    {
                        //  The playlist was loaded successfully but it is too old.

                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        //  Get the playlist from the loader and then set the
                        //  global status indicator to FRESH.

                        playlist = loader.read(this);
                        // FRESH is stored before AudioService is told, so a status query made from
                        // that call already sees it.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null here covers stale, not found, I/O error, cancelled and failed loads.
        return playlist;
    }

    /**
     * Get the current playlist status.
     *
     * @param context   Context to use to access shared preferences
     * @return          A PlaylistStatus, UNKNOWN if no status found
     */

    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        //  Get a reference to the app's shared preferences then check to see
        //  it is valid and if it contains a playlist status.  If so then
        //  convert the string for the enumerated value associated with the
        //  preference to an enumerated value.

        SharedPreferences preferences = context.getSharedPreferences(STATUS_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);

        if ((preferences != null) && preferences.contains(STATUS_PREFERENCE_KEY))
        {
            // putStatus() stores the enum name, so valueOf() reverses it. If a constant is
            // renamed, a previously stored old name makes valueOf() throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(preferences.getString(STATUS_PREFERENCE_KEY,
                            PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * The trailing dot lets callers append a suffix directly, as in "action.SAVE".
     */
    public static String getPrefix()
    {
        return "com.brirenex.lagugheayoubi.Audioplayer_1595941948_93b0b884b1.PlaylistManager.";
    }

    /**
     * Set the current playlist.
     *
     * @param playlist  The playlist to set
     */

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Save the specified playlist.
     *
     * @param playlist  The playlist to save
     * @param filename  The filename to save the playlist to
     */

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, a null filename or an empty filename skips the save and falls through
        // to ERROR_SAVING and an error broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            //  Save the playlist. First create a new loader, using the
            //  specified playlist as a basis.

            setStatus(PlaylistStatus.SAVING);
            // While the status is SAVING, onDestroy() leaves this loader running, so a save is not
            // cut short.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
            {
                return;
            }

            try
            {
                //  Save the playlist using the specified file name.

                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here keeps a successful save from reaching the error path below.
                return;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field serves this instance's broadcasts. The preference serves the static queries, which
     * other components can call without a service instance.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        putStatus(STATUS_PREFERENCE_KEY, status);
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();

        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus status)
    {
        SharedPreferences preferences =
                        getSharedPreferences(STATUS_PREFERENCE_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor preferencesEditor = preferences.edit();

            if (preferencesEditor != null)
            {
                preferencesEditor.putString(key, status.name());
                // commit() writes synchronously on this worker thread, so the stored status is in
                // place before any broadcast that follows.
                preferencesEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();

        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This sends whatever status the caller set just before.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Get the current playlist.
     *
     * @return  The current playlist.
     */

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Return true if there is an expansion in progress.
     *
     * @param context   ContextWrapper to use to access shared preferences
     * @return          true if an expansion is in progress
     */

    static boolean isExpanding(ContextWrapper context)
    {
        // This reads the persisted status, not a live service, so it reports the last value
        // written.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if there is a load or expansion in progress.
     *
     * @param context   ContextWrapper to use to access shared preferences
     * @return          true if a load or expansion is in progress
     */

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

        return
            (status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Return true if there is a save or expansion in progress.
     *
     * @param context   ContextWrapper to use to access shared preferences
     * @return          true if a save or expansion is in progress
     */

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

        return
            (status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The broadcast manager must exist before onHandleIntent() runs. onCreate() always
        // precedes it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is saving is left alone, so only a load is cancelled when the service is
        // destroyed.
        if ((status != PlaylistStatus.SAVING) && (loader != null) &&
            (loader.isReading() || loader.isWriting()))
        {
            loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }

        if ((expander != null) && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        //  See if we have a valid intent then process it.

        if (intent != null)
        {
            final String action = intent.getAction();

            //  Take action specific to the action specified by the intent.

            if (ACTION_LOAD.equals(action))
            {
                // LOADING is set before the filename is validated, so an empty or missing name
                // still ends as ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the default is 86,400,000 ms, which is 24 hours.
                // createLoadIntent() passes 0 to accept any age.
                long maxAge = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;

                //  Load the playlist specified by the intent's filename parameter.

                if ((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    //  Load the playlist. If the service, the load or an expansion
                    //  was cancelled then report the cancellation.

                    playlist = loadPlaylist(filename, maxAge);

                    // The cancel may arrive on the main thread while loadPlaylist() runs, so the
                    // flag and the loader are checked after it returns.
                    if (cancelled ||
                        ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        //  Notify that the playlist has been successfully loaded.

                        if (playlist != null)
                        {
                            Intent playlistIntent = new Intent();

                            playlistIntent.setAction(ACTION_PLAYLIST_LOADED);
                            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced only after a successful,
                            // non-cancelled load.
                            currentPlaylist = playlist;
                            playlistIntent.putExtra(EXTRA_FILENAME, filename);
                            playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(playlistIntent);
                        }
                    }
                    else
                    {
                        //  Let the front end know that an attempt to load the
                        //  playlist was unsuccessful.

                        Intent playlistIntent = new Intent();

                        playlistIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // EXTRA_STATUS gives receivers the reason, such as STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        playlistIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistIntent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(playlistIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                //  Get the current playlist.

                setStatus(PlaylistStatus.EXPANDING);

                // The unexpanded playlist is kept because playlist is replaced by the built
                // result, which AudioService is given.
                Playlist original = currentPlaylist;
                Playlist playlist = original;
                // The ID is captured before playlist can be nulled, so error broadcasts can still
                // name it.
                String playlistId = null;
                boolean saveAfterExpanding = false;

                if (playlist != null)
                {
                    playlistId = playlist.id;

                    //  Expand the current playlist.
                    //  An intent should provide the resource ID for resources defined
                    //  in the context of this application.

                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes this check. savePlaylist() then rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(filename))
                    {
                        saveAfterExpanding =
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    if (cancelled)
                    {
                        //  A cancel request arrived through onStartCommand(). Set the global
                        //  status indicator so recipients know the expansion has been cancelled.

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();

                        if (resources != null)
                        {
                            //  Create a playlist expander then run the expansion operation.

                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descsResId);
                                String[] types = resources.getStringArray(typesResId);

                                // Metadata is copied from the original so that the built playlist
                                // keeps it.
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.author = playlist.author;
                                expander.artwork = playlist.artwork;

                                playlist = expander.addTracks(files, titles, descriptions, types).build();
                            }
                            else
                            {
                                playlist = null;
                            }
                        }
                        else
                        {
                            playlist = null;
                        }
                    }

                    // This check comes after expand(), because a cancel can reach the expander
                    // from the main thread while it runs.
                    if ((expander != null) && expander.isCancelled())
                    {
                        //  The expansion was cancelled.  Ensure the global status indicator is
                        //  set so recipients see that the expansion has been cancelled.

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        //  Set the global status indicator to inform recipients an expanded
                        //  version of the playlist is available, then pass the expanded
                        //  playlist to the audio service.

                        setStatus(PlaylistStatus.EXPANDED);
                        // This is called before currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(playlist);

                        //  Notify that the playlist has been successfully expanded.

                        if (playlist != null)
                        {
                            Intent playlistIntent = new Intent();

                            playlistIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // After this, a SAVE intent saves the expanded playlist.
                            currentPlaylist = playlist;
                            playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(playlistIntent);
                        }

                        //  If requested then save the playlist after expanding it.

                        if (saveAfterExpanding)
                        {
                            // The save runs on the same worker thread after the broadcast, so the
                            // status moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                //  Save the current playlist.

                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                //  Nothing to do; cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        //  A cancel request sets the flag checked by onHandleIntent(), stops the
        //  current loader and expander and then stops the service.

        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;

            if (loader != null)
            {
                // The loader is cancelled by writing its state directly.
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }

            if (expander != null)
            {
                expander.cancel();
            }

            // stopSelf() ends the service, and onDestroy() repeats the cancellation of any running
            // loader or expander.
            stopSelf();
        }

        // The super call still queues this cancel intent, and onHandleIntent() ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
