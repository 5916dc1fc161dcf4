/*
 * Keeps one AudioCacheMap as the current cache, named by currentFileName, and runs downloads,
 * saves and loads for it by starting the FileDownloader, AudioCacheSaver, AudioCacheLoader and
 * AudioCacheUpdater services with intents. Their results return as local broadcasts to four inner
 * receivers, which update the map and re-broadcast AudioCache events to the app. Maps are also
 * kept in a static registry keyed by cache file name, which outlives the service. While tracked
 * downloads run, the service stays in the foreground. When the last one ends, it saves the map if
 * it changed and leaves the foreground.
 */
package com.brirenex.lagugheayoubi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.brirenex.lagugheayoubi.CacheItem.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clients that bind get this instance through the binder and call its public methods directly.
 * Intents sent to onStartCommand drive a subset of the same operations by action.
 */
public class AudioCacheService extends Service implements StatusListener {

    /**
     * Created on the first registerCache call with a usable name, and until then findCache returns
     * null for every name. A later service instance can adopt a map left here through findCache.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;

    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * savingFileName and loadingFileName name the save or load in flight and are "" when idle.
     * While one is set, a second start for the same name is refused and result broadcasts for any
     * other name are ignored. currentFileName is the name the current map is registered and saved
     * under. A non-empty queuedFileName is loaded as soon as the running save ends.
     */
    private String savingFileName, loadingFileName, currentFileName = "", queuedFileName = "";
    /**
     * Keys of downloads this service is tracking, from startDownload or a DOWNLOADING broadcast.
     * It is kept null rather than empty: every removal site sets it back to null when the last key
     * goes, and addPendingDownload recreates it.
     */
    private Set<String> pendingDownloads;
    /**
     * Counts startForegroundNotification calls not yet matched by a finished tracked download.
     * Each end decrements it and it is clamped at zero; reaching zero triggers saveIfChanged and
     * stopForeground.
     */
    private int activeDownloads;
    /**
     * Both are wall-clock milliseconds. Status changes and loads set lastChangeTime, and only a
     * SAVED broadcast for the file being saved sets lastSaveTime, to the time that save started.
     * For example, a change at 5000 after a save started at 4000 means a save is pending.
     */
    private long lastChangeTime, lastSaveTime;

    private StatusListener.StatusCallback listener;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    LocalBroadcastManager broadcastManager;

    /**
     * Given to every map this service creates or adopts. A delete performed by the map itself then
     * ends in a DELETED broadcast or, on failure, in an ERROR broadcast with a localized message
     * naming the path.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
        @Override
        public void onDeleted(String key, String path, boolean success) {
            if (success) {
                broadcastDeleted(key, path);
            } else {
                String message = getString(R.string.unable_to_delete_file, path);
                broadcastErrorMessage(key, message);
            }
        }
    };

    /**
     * Field initializers run in declaration order, so deleteCallback above is already set here.
     * The status callback is only attached in onCreate, so map changes before that do not touch
     * lastChangeTime.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(getMaxCacheSize(), deleteCallback);

    /**
     * Attached to the current map as its status callback. Stamping lastChangeTime first means any
     * status change makes hasPendingSave true until a save that started after it completes. The
     * change then goes out as a STATUS_CHANGE broadcast, and to listener when one is set.
     */
    private StatusCallback statusCallback = new StatusCallback() {
        @Override
        public void onStatusChanged(String key, Status status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(key, status);

            if (listener != null) {
                listener.onStatusChanged(key, status);
            }
        }
    };

    public AudioCacheService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; on older versions the builder's channel id
        // is ignored. The id "audio_cache" must match the one in getNotificationBuilder. The
        // channel is kept quiet: low importance, hidden on the lock screen, no badge, light or
        // vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW
            );

            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);

            notificationManager.createNotificationChannel(channel);
        }

        // Replaces the map if it was cleared or is the shared EMPTY instance, so the callback
        // below is never attached to EMPTY.
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(getMaxCacheSize(), deleteCallback);
        }

        // From here on, every status change in the map stamps lastChangeTime and is broadcast.
        currentCache.statusCallback = statusCallback;

        // Each receiver is registered once per instance, and each filter lists exactly the actions
        // its onReceive handles. An action dropped from a filter is silently never delivered. The
        // DEFAULT category is added to every filter here and to every intent this class
        // broadcasts.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brirenex.lagugheayoubi.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.brirenex.lagugheayoubi.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.brirenex.lagugheayoubi.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.brirenex.lagugheayoubi.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.brirenex.lagugheayoubi.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();

            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brirenex.lagugheayoubi.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.brirenex.lagugheayoubi.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.brirenex.lagugheayoubi.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();

            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Starts as "", meaning no save in flight; startSaving and the saver receiver
                // compare against it.
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();

            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                // Likewise for loads: "" means nothing is loading, and startLoading and the loader
                // receiver compare against it.
                loadingFileName = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brirenex.lagugheayoubi.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.brirenex.lagugheayoubi.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.brirenex.lagugheayoubi.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();

            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Dispatches on the intent action; START and SET_ITEM do nothing beyond starting the service,
     * and unknown actions are ignored. START_NOT_STICKY means the system does not recreate the
     * service after killing it unless intents are still pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (action.equals(AudioCacheService.ACTION_START)) {

        } else if (action.equals(AudioCacheService.ACTION_SAVE_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);

            // Without a FILENAME extra the current cache name is used; if both are empty,
            // startSaving ignores the call.
            if ((filename == null || filename.length() == 0) &&
                    currentFileName != null && currentFileName.length() > 0) {
                filename = currentFileName;
            }

            // ONLY_IF_CHANGED saves only when hasPendingSave holds. With lastChangeTime 5000 and
            // lastSaveTime 4000 it saves; with both at 4000 it skips.
            boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);

            if (!onlyIfChanged || hasPendingSave()) {
                saveCache(filename);
            }
        } else if (action.equals(AudioCacheService.ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);

            // Same fallback as for saving; startLoading ignores an empty name.
            if ((filename == null || filename.length() == 0) &&
                    currentFileName != null && currentFileName.length() > 0) {
                filename = currentFileName;
            }

            startLoading(filename);
        } else if (action.equals(AudioCacheService.ACTION_SET_ITEM)) {

        } else if (action.equals(AudioCacheService.ACTION_DOWNLOAD)) {
            // The key of a cache item is read from the FROM_URI extra, as for DELETE below.
            String key = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);

            startDownload(key, overwrite, autoplay, autoplayIntent);
        } else if (action.equals(AudioCacheService.ACTION_DELETE)) {
            String key = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.FROM_URI");

            deleteCache(key);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Receivers are unregistered first, so no result broadcast reaches the service while it tears
     * down. The save started by saveIfChanged therefore reports to no receiver of this instance.
     * saveIfChanged must run before currentCache is nulled, since startSaving needs the map.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }

        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        // The map may still sit in the static registry, so its callbacks are detached to stop it
        // from calling into this destroyed service.
        if (currentCache != null) {
            currentCache.statusCallback = null;
            currentCache.deleteCallback = null;
        }

        currentCache = null;

        super.onDestroy();
    }

    /**
     * Returning true makes the system call onRebind, rather than onBind, when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Each bind gets a new binder wrapping this same instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * All broadcasts go through LocalBroadcastManager, so only receivers in this process see them.
     * Download-related ones carry the item key in FROM_URI and the file path in TO_PATH.
     */
    final void broadcastDownloaded(String key, String path) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lagugheayoubi.extra.FROM_URI", key);
        intent.putExtra("com.brirenex.lagugheayoubi.extra.TO_PATH", path);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String key, String path) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lagugheayoubi.extra.FROM_URI", key);
        intent.putExtra("com.brirenex.lagugheayoubi.extra.TO_PATH", path);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String key, String path) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lagugheayoubi.extra.FROM_URI", key);
        intent.putExtra("com.brirenex.lagugheayoubi.extra.TO_PATH", path);

        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String key, String path) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lagugheayoubi.extra.FROM_URI", key);
        intent.putExtra("com.brirenex.lagugheayoubi.extra.TO_PATH", path);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Load, save and cancel events carry only the cache file name, in the FILENAME extra.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries an empty FILE and no message, so receivers cannot tell which file or item failed.
     */
    final void broadcastError() {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FILE, "");

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Callers pass the item key as file, and the localized text as message.
     */
    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(AudioCacheService.EXTRA_FILE, file);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status travels as its enum constant name, so receivers must map it back with
     * Status.valueOf.
     */
    void broadcastStatusChange(String file, Status status) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE, file);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Both times start at 0, so this is false until the first change. Any change stamped later
     * than the start of the last completed save makes it true.
     */
    private boolean hasPendingSave() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * False for a null key or while no download is tracked.
     */
    final boolean isDownloadPending(String key) {
        return pendingDownloads != null && key != null && pendingDownloads.contains(key);
    }

    /**
     * Adding a key already present changes nothing. A DOWNLOADING broadcast for a download started
     * here therefore does not double it.
     */
    private void addPendingDownload(String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }

        pendingDownloads.add(key);
    }

    /**
     * Built once and reused, so PROGRESS updates change text and progress on the same builder.
     * startDownload resets only the text before the next download. The notification is ongoing and
     * alerts once.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(
                    getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * Every started download increments the count, even when the service is already in the
     * foreground. Calling startForeground again with the same id only replaces the notification.
     */
    private void startForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * The fixed size limit passed to every AudioCacheMap created here.
     */
    static int getMaxCacheSize() {
        return 1024;
    }

    /**
     * A null or empty name is ignored. A null cache removes the entry; otherwise put replaces any
     * map already registered under that name.
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        if ((filename != null) && (filename.length() > 0)) {
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<>();
            }

            if (cacheRegistry != null) {
                if (cache != null) {
                    cacheRegistry.put(filename, cache);
                } else {
                    cacheRegistry.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, before any registration, or for an unknown name.
     */
    public static AudioCacheMap findCache(String filename) {
        AudioCacheMap result = null;

        if ((filename != null) && (filename.length() > 0) && (cacheRegistry != null)) {
            result = cacheRegistry.get(filename);
        }

        return result;
    }

    /**
     * Stores a "notfound_" flag per name in the private "AudioCacheService" preferences.
     * mergeAndDeleteCache reads it to skip names whose file was merged or missing. apply writes to
     * disk asynchronously, but a later read in this process already sees the flag.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs =
                    context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putBoolean("notfound_" + String.valueOf(filename), true);
                    editor.apply();
                }
            }
        }
    }

    private void saveCache(String filename) {
        startSaving(filename, currentCache);
    }

    /**
     * Needs a non-empty name, a map, and no save already running for that name. A save for a
     * different name may still start; savingFileName then follows the newer one, so result
     * broadcasts for the older save are ignored. The map is registered under the name before the
     * saver starts, while the intent itself carries only the name and a timestamp. That timestamp
     * comes back in SAVED and becomes lastSaveTime.
     */
    private void startSaving(String filename, AudioCacheMap cache) {
        if ((filename != null) && (filename.length() > 0) && (cache != null) &&
                (filename.equals(savingFileName) == false)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);

            registerCache(filename, cache);

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra("com.brirenex.lagugheayoubi.extra.TIMESTAMP", System.currentTimeMillis());
            savingFileName = filename;

            // Started as a foreground service, so from API 26 the saver must call startForeground
            // soon after it starts.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Skips a name that is already loading; the result arrives at AudioCacheLoaderReceiver. A
     * queued name equal to this one is cleared because it is now being loaded.
     */
    final void startLoading(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            if (filename.equals(loadingFileName) == false) {
                Intent intent = new Intent(this, AudioCacheLoader.class);

                intent.putExtra(EXTRA_FILENAME, filename);

                loadingFileName = filename;

                startService(intent);

                if (filename.equals(queuedFileName)) {
                    queuedFileName = "";
                }
            }
        }
    }

    /**
     * With no map registered under the name, a fresh empty map becomes current, is registered, and
     * a load is started for the name. If a map is registered, it is adopted with this service's
     * callbacks; with merge, the outgoing current map is merged into it first. In both cases
     * currentFileName becomes the name, which the LOADED handler compares against.
     */
    private void switchCache(String filename, boolean merge) {
        AudioCacheMap cache = findCache(filename);

        if (cache == null) {
            currentCache = new AudioCacheMap(getMaxCacheSize(), deleteCallback);
            currentCache.statusCallback = statusCallback;

            registerCache(filename, currentCache);
            startLoading(filename);
        } else {
            cache.deleteCallback = deleteCallback;
            cache.statusCallback = statusCallback;

            if (merge && (currentCache != null) && (cache != currentCache)) {
                cache.mergeFrom(currentCache);
            }

            currentCache = cache;
        }

        currentFileName = filename;
    }

    /**
     * Saves the current map under currentFileName only when a change is newer than the last save;
     * startSaving ignores an empty name.
     */
    private void saveIfChanged() {
        if (hasPendingSave()) {
            long time = System.currentTimeMillis();

            startSaving(currentFileName, currentCache);
        }
    }

    /**
     * An empty name does nothing, and so does the current name. A different name, while the
     * current map has a name, first registers and saves that map under its old name, then switches
     * without merging. While the current map has no name, it is merged into the selected map
     * instead. With no current map, it simply switches.
     */
    public final void selectCache(String filename) {
        if (filename.length() > 0) {
            if (currentCache != null) {
                if (filename.equals(currentFileName)) {
                    return;
                } else if ((currentFileName != null) && (currentFileName.length() > 0)) {
                    registerCache(currentFileName, currentCache);
                    saveCache(currentFileName);
                } else {
                    switchCache(filename, true);
                    return;
                }
            }

            switchCache(filename, false);
        }
    }

    /**
     * Asks the loader to load the named file in merge-and-delete mode, unless the name is flagged
     * as not found or is the current cache name. The outcome is handled in the LOADED,
     * FILE_NOT_FOUND and ERROR branches of AudioCacheLoaderReceiver.
     */
    public final void mergeAndDeleteCache(String filename) {
        if (filename.length() > 0) {
            boolean notFound = false;

            if (filename.length() > 0) {
                SharedPreferences prefs =
                        getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);

                if (prefs != null) {
                    // A missing flag reads as false, so names never flagged are requested.
                    notFound = prefs.getBoolean("notfound_" + String.valueOf(filename), false);
                }
            }

            if (notFound == false && !filename.equals(currentFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);

                intent.putExtra(EXTRA_FILENAME, filename);
                intent.putExtra(EXTRA_MERGE_AND_DELETE, true);

                startService(intent);
            }
        }
    }

    /**
     * This and the delegates below fall back to false, "", or CacheItem.empty() once onDestroy has
     * cleared the current map.
     */
    public final boolean isCached(String key) {
        if (currentCache != null) {
            return currentCache.isCached(key);
        }

        return false;
    }

    public final boolean isDownloaded(String key) {
        if (currentCache != null) {
            return currentCache.isDownloaded(key);
        }

        return false;
    }

    public final void setItemStatus(String key, Status status) {
        if (currentCache != null) {
            currentCache.setStatus(key, status);
        }
    }

    public final void setItemState(String key, int priority, Status status) {
        if (currentCache != null) {
            currentCache.setState(key, priority, status);
        }
    }

    public final void setItemPriority(String key, int priority) {
        if (currentCache != null) {
            currentCache.setPriority(key, priority);
        }
    }

    public final void setItemPinned(String key, boolean pinned) {
        if (currentCache != null) {
            currentCache.setPinned(key, pinned);
        }
    }

    public final CacheItem getCacheItem(String key) {
        if (currentCache != null) {
            return currentCache.getItem(key);
        }

        return CacheItem.empty();
    }

    /**
     * Returns true once the current map holds a downloaded item for the key and storage is
     * available; the deletion itself finishes later. An existing file is deleted on a
     * FileDeleteTask, and the item is reset only on success. A missing file resets the item at
     * once, with no DELETED broadcast. An empty path leaves the item as it is but still returns
     * true.
     */
    public final boolean deleteCache(final String key) {
        boolean started = false;

        if ((currentCache != null) && (key != null) && (key.length() > 0) &&
                StorageUtils.isStorageAvailable() && currentCache.isDownloaded(key)) {
            final String path = currentCache.getPath(key);
            // The callback resets the item in this map, even if the cache was switched or the
            // service destroyed meanwhile.
            final AudioCacheMap cache = currentCache;

            started = true;

            if (path != null && path.length() > 0) {
                File file = new File(path);

                if (file.exists()) {
                    new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                        @Override
                        public void onDeleted(boolean success) {
                            if (success) {
                                cache.setPinned(key, false);
                                cache.setStatus(key, Status.READY);

                                broadcastDeleted(key, path);
                            } else {
                                String message = getString(R.string.unable_to_delete_file, path);
                                broadcastErrorMessage(key, message);
                            }
                        }
                    }).execute(path);
                } else {
                    currentCache.setPinned(key, false);
                    currentCache.setStatus(key, Status.READY);
                }
            }
        }

        return started;
    }

    public final String getCachedPath(String key) {
        if (currentCache != null) {
            return currentCache.getPath(key);
        }

        return "";
    }

    public final String getCacheFileName(String key) {
        if (currentCache != null) {
            return currentCache.getFileName(key);
        }

        return "";
    }

    public final String getCacheDirectory() {
        if (currentCache != null) {
            return currentCache.getDirectory();
        }

        return "";
    }

    /**
     * Only a QUEUED or DOWNLOADING item can be cancelled. The downloader's CANCELLED broadcast
     * later sets the status and releases the foreground count.
     */
    public final void cancelDownload(String key) {
        if (currentCache != null && key != null && key.length() > 0) {
            Status status = currentCache.getStatus(key);

            if ((status == Status.QUEUED) || (status == Status.DOWNLOADING)) {
                Intent intent = new Intent("com.brirenex.lagugheayoubi.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);

                intent.putExtra("com.brirenex.lagugheayoubi.extra.FROM_URI", key);
                intent.putExtra("com.brirenex.lagugheayoubi.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFileName);

                startService(intent);
            }
        }
    }

    /**
     * A plain download: no overwrite and no autoplay.
     */
    public final boolean downloadFile(String key) {
        return startDownload(key, false, false, null);
    }

    /**
     * Returns true when the key is already tracked, when its file is already on disk, or when a
     * download was started. Returns false with no map, an empty key, or no available storage. Only
     * a started download reaches the foreground count.
     */
    public final boolean startDownload(String key, boolean overwrite,
                                       boolean autoplay, PendingIntent autoplayIntent) {
        if (isDownloadPending(key)) {
            return true;
        }

        if (currentCache == null || key == null || key.length() <= 0) {
            return false;
        }

        // overwrite only bypasses this shortcut. isDownloaded alone is not trusted: if the file
        // has gone, the code falls through and downloads it again.
        if (overwrite == false && currentCache.isDownloaded(key) == true) {
            String toPath = currentCache.getPath(key);

            if (new File(toPath).exists() == true) {
                currentCache.setStatus(key, Status.READY);
                broadcastAlreadyInCache(key, toPath);

                return true;
            }
        }

        if (StorageUtils.isStorageAvailable() == false) {
            return false;
        }

        // Only a download that starts holds the foreground. The notification starts with empty
        // text; PROGRESS broadcasts fill in the file name and progress.
        startForegroundNotification(getNotificationBuilder().setContentText("").build());

        // QUEUED is set before the request, so cancelDownload can act on it right away.
        currentCache.setStatus(key, Status.QUEUED);

        // The target directory is created if missing; an existing directory is fine, so the mkdirs
        // result is ignored.
        File path = new File(currentCache.getDirectory());

        //noinspection ResultOfMethodCallIgnored
        path.mkdirs();

        // The generated name is stored first, so getPath(key) below returns the full target path.
        String filename = currentCache.createFileName(key);

        currentCache.setFileName(key, filename);

        Intent intent = new Intent(this, FileDownloader.class);

        intent.putExtra("com.brirenex.lagugheayoubi.extra.FROM_URI", key);
        intent.putExtra("com.brirenex.lagugheayoubi.extra.TO_PATH", currentCache.getPath(key));
        intent.putExtra("com.brirenex.lagugheayoubi.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        // The cache name travels with the request and returns in every downloader broadcast, where
        // FileDownloaderReceiver compares it with currentFileName.
        intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
        intent.putExtra("com.brirenex.lagugheayoubi.extra.TIMESTAMP", System.currentTimeMillis());

        if (autoplayIntent != null) {
            intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
        }

        // The downloader is always sent false here; the overwrite argument only affects the
        // shortcut above.
        intent.putExtra(EXTRA_OVERWRITE, false);

        final ArrayList<String> unacceptable = new ArrayList<>();

        unacceptable.add("text/html");

        intent.putStringArrayListExtra(
                "com.brirenex.lagugheayoubi.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);

        startService(intent);

        // Tracking the key makes a repeated request return true early, and lets the finishing
        // broadcast decrement activeDownloads.
        addPendingDownload(key);

        return true;
    }

    /**
     * Action strings for onStartCommand; SAVE_CACHE, LOAD_CACHE and SET_ITEM are private, so only
     * this class can build those intents.
     */
    public static final String ACTION_START = "com.brirenex.lagugheayoubi.AudioCache.action.START";
    public static final String ACTION_DOWNLOAD = "com.brirenex.lagugheayoubi.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "com.brirenex.lagugheayoubi.AudioCache.action.DELETE";
    private static final String ACTION_SAVE_CACHE = "com.brirenex.lagugheayoubi.AudioCache.action.SAVE_CACHE";
    private static final String ACTION_LOAD_CACHE = "com.brirenex.lagugheayoubi.AudioCache.action.LOAD_CACHE";
    private static final String ACTION_SET_ITEM = "com.brirenex.lagugheayoubi.AudioCache.action.SET_ITEM";

    /**
     * Names of the events this service broadcasts to the rest of the app; DOWNLOADING is private
     * yet still sent by broadcastDownloading.
     */
    public static final String BROADCAST_DOWNLOADED = "com.brirenex.lagugheayoubi.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_ALREADY_IN_CACHE = "com.brirenex.lagugheayoubi.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String BROADCAST_DELETED = "com.brirenex.lagugheayoubi.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_CANCELLED = "com.brirenex.lagugheayoubi.AudioCache.broadcast.CANCELLED";
    public static final String BROADCAST_STATUS_CHANGE = "com.brirenex.lagugheayoubi.AudioCache.broadcast.STATUS_CHANGE";
    public static final String BROADCAST_SAVED = "com.brirenex.lagugheayoubi.AudioCache.broadcast.SAVED";
    public static final String BROADCAST_LOADED = "com.brirenex.lagugheayoubi.AudioCache.broadcast.LOADED";
    public static final String BROADCAST_ERROR = "com.brirenex.lagugheayoubi.AudioCache.broadcast.ERROR";
    private static final String BROADCAST_DOWNLOADING = "com.brirenex.lagugheayoubi.AudioCache.broadcast.DOWNLOADING";

    /**
     * Extra keys shared by the intents this service sends and the broadcasts it receives.
     */
    public static final String EXTRA_STATUS = "com.brirenex.lagugheayoubi.extra.STATUS";
    public static final String EXTRA_FILE = "com.brirenex.lagugheayoubi.extra.FILE";
    public static final String EXTRA_ERROR_MESSAGE = "com.brirenex.lagugheayoubi.extra.ERROR_MESSAGE";
    private static final String EXTRA_FILENAME = "com.brirenex.lagugheayoubi.extra.FILENAME";
    private static final String EXTRA_ONLY_IF_CHANGED = "com.brirenex.lagugheayoubi.extra.ONLY_IF_CHANGED";
    private static final String EXTRA_MERGE_AND_DELETE = "com.brirenex.lagugheayoubi.extra.MERGE_AND_DELETE";
    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.brirenex.lagugheayoubi.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_AUTOPLAY = "com.brirenex.lagugheayoubi.extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT = "com.brirenex.lagugheayoubi.extra.AUTOPLAY_INTENT";
    private static final String EXTRA_OVERWRITE = "com.brirenex.lagugheayoubi.extra.OVERWRITE";

    /**
     * Handles the three outcomes of a save. Only broadcasts for savingFileName count. Each one
     * clears it and then loads queuedFileName if one is waiting, so a queued load waits for the
     * save.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.brirenex.lagugheayoubi.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                if (filename != null && filename.equals(savingFileName)) {
                    // The time the save started, so changes made while it ran stay unsaved.
                    lastSaveTime = intent.getLongExtra("com.brirenex.lagugheayoubi.extra.TIMESTAMP", 0);

                    broadcastSaved(filename);

                    savingFileName = "";

                    if ((queuedFileName != null) && (queuedFileName.length() > 0)) {
                        startLoading(queuedFileName);

                        queuedFileName = "";
                    }
                }

                return;
            }

            if ("com.brirenex.lagugheayoubi.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                if (filename != null && filename.equals(savingFileName)) {
                    broadcastCancelled(filename);

                    savingFileName = "";

                    if ((queuedFileName != null) && (queuedFileName.length() > 0)) {
                        startLoading(queuedFileName);

                        queuedFileName = "";
                    }
                }

                return;
            }

            if ("com.brirenex.lagugheayoubi.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                if (filename != null && filename.equals(savingFileName)) {
                    // The failed name is not forwarded; broadcastError sends an empty FILE.
                    broadcastError();

                    savingFileName = "";

                    if ((queuedFileName != null) && (queuedFileName.length() > 0)) {
                        startLoading(queuedFileName);

                        queuedFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles load outcomes. A plain load is applied only if its name is still current. A
     * merge-and-delete load folds a stored cache file into the current map and removes the file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    boolean success = false;

                    // The map registered under the loaded name takes this service's callbacks, and
                    // the current map is merged into it. It then becomes current and is registered
                    // under currentFileName. After that, the stored file is deleted, the name is
                    // flagged as not found, and its registry entry is removed. If no map is
                    // registered under the name, or the name is current, nothing happens and no
                    // LOADED is sent.
                    if (mergeAndDelete) {
                        AudioCacheMap cache = null;

                        success = false;

                        if ((filename != null) && (filename.length() > 0) &&
                                (!filename.equals(currentFileName))) {

                            cache = findCache(filename);

                            if (cache != null) {
                                success = true;

                                if (cache != null) {
                                    cache.deleteCallback = deleteCallback;
                                    cache.statusCallback = statusCallback;

                                    if (cache != currentCache && currentCache != null) {
                                        cache.mergeFrom(currentCache);
                                    }

                                    currentCache = cache;

                                    // currentFileName is unchanged, so the merged map replaces the
                                    // current one under the existing name.
                                    registerCache(currentFileName, currentCache);
                                }

                                // getFileStreamPath resolves the name in the app's private files
                                // directory.
                                File file = getFileStreamPath(filename);
                                final String path = file.getAbsolutePath();

                                if (file.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                                        @Override
                                        public void onDeleted(boolean success) {
                                            // the outcome of removing the merged cache file is ignored
                                        }
                                    }).execute(path);
                                }

                                // Flagging the name keeps mergeAndDeleteCache from asking the
                                // loader for this file again.
                                markNotFound(AudioCacheService.this, filename);

                                if ((filename != null) && (filename.length() > 0) &&
                                        (cacheRegistry != null)) {
                                    cacheRegistry.remove(filename);
                                }
                            }
                        }
                    } else if (filename.equals(currentFileName)) {
                        success = true;

                        switchCache(filename, true);
                    }

                    // Either way the change time is stamped, so the loaded content counts as
                    // unsaved, and LOADED is sent. Only a plain load clears loadingFileName and a
                    // matching queued name, since mergeAndDeleteCache sets neither.
                    if (success) {
                        if (mergeAndDelete == false) {
                            if (filename.equals(queuedFileName)) {
                                queuedFileName = "";
                            }

                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(filename);

                            loadingFileName = "";
                        } else {
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(filename);
                        }
                    }
                }

                return;
            }

            if ("com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                if (filename != null && filename.equals(loadingFileName)) {
                    broadcastCancelled(filename);

                    loadingFileName = "";
                }

                return;
            }

            // A missing file in merge mode is flagged, so it is not requested again. For a plain
            // load it is reported as an error, but only for the load in flight.
            if ("com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);

                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFileName)) {
                        broadcastError();

                        loadingFileName = "";
                    }
                }

                return;
            }

            // Errors in merge mode are dropped without flagging the name, so a later
            // mergeAndDeleteCache can ask again.
            if ("com.brirenex.lagugheayoubi.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);

                if (mergeAndDelete) {
                    return;
                }

                if (filename != null && filename.equals(loadingFileName)) {
                    broadcastError();

                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Every downloader broadcast carries the cache name the download was started under. An event
     * is applied to the current map when that name is current, or when the map holds the key
     * anyway. Otherwise only DOWNLOADED has an effect, through the updater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            boolean current = (filename != null) && filename.equals(currentFileName);

            if ("com.brirenex.lagugheayoubi.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.FROM_URI");

                if ((key != null) && (key.length() > 0)) {
                    // The key is tracked here as well, which covers downloads not started by
                    // startDownload on this instance.
                    if ((current == true) || (currentCache.isCached(key) == true)) {
                        String path = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.TO_PATH");

                        currentCache.setStatus(key, Status.DOWNLOADING);

                        addPendingDownload(key);
                        broadcastDownloading(key, path);
                    }
                }
            }

            if ("com.brirenex.lagugheayoubi.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.FROM_URI");

                if ((key != null) && (key.length() > 0)) {
                    if ((current == true) || (currentCache.isCached(key) == true)) {
                        String path = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.TO_PATH");

                        // A finished download is pinned and marked DOWNLOADED. With autoplay, the
                        // stored PendingIntent is sent, and a cancelled one is ignored.
                        currentCache.setPinned(key, true);
                        currentCache.setStatus(key, Status.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

                        if (autoplay) {
                            PendingIntent autoplayIntent =
                                    intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);

                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }

                        // Read before the key is removed below, since removal would make
                        // isDownloadPending false.
                        final boolean finishedBackgroundDownload =
                                current || isDownloadPending(key);

                        // Removing an absent key is harmless, and the set returns to null once
                        // empty.
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(key, path);

                        // Example: two tracked downloads leave activeDownloads at 2. The first end
                        // drops it to 1 and the service stays in the foreground. The second drops
                        // it to 0, which saves if changed and removes the notification with
                        // stopForeground(true).
                        if (finishedBackgroundDownload) {
                            activeDownloads--;

                            if (activeDownloads <= 0) {
                                activeDownloads = 0;

                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }

                    // The cache of a download started under another name is not loaded here, so
                    // AudioCacheUpdater is asked to record the download in that file. It gets
                    // every extra of this broadcast, autoplay ones included, plus the cache name,
                    // KEY and PATH, and its result arrives at AudioCacheUpdaterReceiver. This runs
                    // whether or not the current map also held the key.
                    if (current == false) {
                        String path = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.TO_PATH");

                        if ((filename != null) && !filename.isEmpty() &&
                                (key != null) && !key.isEmpty() &&
                                (path != null) && !path.isEmpty()) {

                            Intent updateIntent = new Intent(
                                    "com.brirenex.lagugheayoubi.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);

                            if (intent != null) {
                                updateIntent.putExtras(intent.getExtras());
                            }

                            updateIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, filename);
                            updateIntent.putExtra("com.brirenex.lagugheayoubi.extra.KEY", key);
                            updateIntent.putExtra("com.brirenex.lagugheayoubi.extra.PATH", path);

                            ContextCompat.startForegroundService(
                                    AudioCacheService.this, updateIntent);
                        }
                    }
                }

                return;
            }

            // Only the last path segment is shown: "/a/b/song.mp3" gives "song.mp3". A backslash
            // is the fallback separator, and the whole string is used when neither occurs.
            if ("com.brirenex.lagugheayoubi.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String key = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.FROM_URI");

                if ((key != null) && (key.length() > 0)) {
                    if ((current == true) || (currentCache.isCached(key) == true)) {
                        long progress = intent.getLongExtra(
                                "com.brirenex.lagugheayoubi.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra(
                                "com.brirenex.lagugheayoubi.extra.TOTAL_BYTES", 0);
                        String filePath = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.TO_PATH");
                        String file = "";

                        if (filePath != null) {
                            file = filePath;

                            int index = file.lastIndexOf('/');

                            if (index < 0) {
                                index = file.lastIndexOf('\\');
                            }

                            if (index >= 0) {
                                file = file.substring(index + 1);
                            }
                        }

                        // The byte counts are cast to int, so they are exact only below 2^31
                        // bytes. Reusing the foreground id replaces the foreground notification
                        // rather than adding one.
                        Notification n = getNotificationBuilder()
                                .setContentText(file)
                                .setProgress((int) total, (int) progress, false)
                                .build();

                        notificationManager.notify(R.id.audio_download_notification, n);
                    }
                }

                return;
            }

            // Sets CANCELLED and, for a tracked download or one of the current cache, releases its
            // share of the foreground count.
            if ("com.brirenex.lagugheayoubi.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.FROM_URI");

                if ((key != null) && (key.length() > 0)) {
                    if ((current == true) || (currentCache.isCached(key) == true)) {
                        currentCache.setStatus(key, Status.CANCELLED);

                        final boolean finishedBackgroundDownload =
                                current || isDownloadPending(key);

                        if (finishedBackgroundDownload) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);

                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            activeDownloads--;

                            if (activeDownloads <= 0) {
                                activeDownloads = 0;

                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }

                return;
            }

            // Sets ERROR, then forwards the downloader's message, if any, with the key as FILE;
            // without a message, a bare error goes out. The foreground count is then released as
            // for a cancel.
            if ("com.brirenex.lagugheayoubi.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.FROM_URI");

                if ((key != null) && (key.length() > 0)) {
                    if ((current == true) || (currentCache.isCached(key) == true)) {
                        currentCache.setStatus(key, Status.ERROR);

                        String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);

                        if (message != null && message.length() > 0) {
                            Intent errorIntent = new Intent();

                            errorIntent.setAction(BROADCAST_ERROR);
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra(EXTRA_ERROR_MESSAGE, message);
                            errorIntent.putExtra(EXTRA_FILE, key);

                            broadcastManager.sendBroadcast(errorIntent);
                        } else {
                            broadcastError();
                        }

                        final boolean finishedBackgroundDownload =
                                current || isDownloadPending(key);

                        if (finishedBackgroundDownload == true) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);

                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            activeDownloads--;

                            if (activeDownloads <= 0) {
                                activeDownloads = 0;

                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }

                return;
            }
        }
    }

    /**
     * Handles the result of recording a download into a non-current cache file. Only SAVED
     * broadcasts DOWNLOADED and fires autoplay. All three outcomes release the foreground count
     * for a tracked key.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.brirenex.lagugheayoubi.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.KEY");

                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

                    if (autoplay) {
                        PendingIntent autoplayIntent =
                                intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);

                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // A tracked key is removed and counted down; an untracked one only gets the
                    // DOWNLOADED broadcast.
                    if (isDownloadPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(key, path);

                        activeDownloads--;

                        if (activeDownloads <= 0) {
                            activeDownloads = 0;

                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }

                return;
            }

            // Cancel and error end the download's foreground share without any broadcast to the
            // app.
            if ("com.brirenex.lagugheayoubi.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.KEY");

                if ((key != null) && (key.length() > 0)) {
                    if (isDownloadPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        activeDownloads--;

                        if (activeDownloads <= 0) {
                            activeDownloads = 0;

                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }

                return;
            }

            if ("com.brirenex.lagugheayoubi.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.brirenex.lagugheayoubi.extra.KEY");

                if ((key != null) && (key.length() > 0)) {
                    if (isDownloadPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);

                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        activeDownloads--;

                        if (activeDownloads <= 0) {
                            activeDownloads = 0;

                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
