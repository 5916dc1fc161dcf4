/*
 * Runs a player screen. onCreate sends the screen's load intent to its playlist service and
 * listens for that service's local broadcasts, whose action prefix is taken from the intent. A
 * loaded or expanded playlist fills the track list, while a missing one triggers an expand
 * request. Tapping a track plays it through AudioService. The track info menu item shows a
 * progress dialog and starts a lookup whose subclass-supplied callbacks fill the fields that
 * trackInfo returns for the notification, the now-playing line and the info dialog.
 */
package com.brirenex.lagugheayoubi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The work every player screen shares: its playlist through its own playlist service, the track
 * list, playing, the track info dialogs and notification. A screen names its playlist service,
 * its track info callbacks and the fields they fill.
 */
abstract class PlayerActivity extends Activity {
    /**
     * These ids are used with the deprecated showDialog and removeDialog calls. The callbacks
     * remove DIALOG_LOOKUP before they show DIALOG_TRACK_INFO.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_LOOKUP = 3;
    private static final String CHANNEL = "tracks";
    private static final int NOTIFICATION_ID = 1;

    /**
     * The track last chosen through play. It is null until then, and while it is null both menu
     * actions do nothing.
     */
    AudioItem currentItem;
    /**
     * The load action without its trailing "action.LOAD". Every broadcast and service action of
     * this screen starts with it.
     */
    private String actionPrefix;
    /**
     * The load intent's FILENAME extra key without "FILENAME". It is used to build the keys of the
     * expand request.
     */
    private String extraPrefix;
    private Intent loadIntent;
    /**
     * Kept in the same order as the adapter's titles, so a list position is also an index into
     * this list and into the playlist.
     */
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private ArrayAdapter<String> adapter;

    /** The screen's playlist service: its load intent, and its current playlist. */
    abstract Intent createLoadIntent(String filename);

    abstract Playlist getCurrentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    /** The screen's track info callbacks. */
    abstract TrackLookup.ResultCallback lookupCallback(AudioItem item);

    abstract MetadataListener trackInfoListener(AudioItem item);

    abstract Runnable itemOnlyTask(AudioItem item);

    abstract Runnable lookupErrorTask();

    /** The message a failed lookup stored, and clearing it. */
    abstract String lookupMessage();

    abstract void clearLookupMessage();

    /** Whether the callbacks have filled the fields, and those fields: title, artist, then the rest. */
    abstract boolean isTrackInfoFilled();

    abstract String[] trackInfo();

    /** The picture to show for the current track. */
    String trackImageUrl() {
        return currentItem != null ? currentItem.imageUrl : null;
    }

    /** Label and value pairs, as trackInfo returns them. */
    final String[] fields(Object... labelsAndValues) {
        // An Integer is treated as a string resource id and replaced by its text; anything else
        // must be a String or null, or the cast throws. For example, fields(R.string.info_title,
        // "Song") gives the title label's text followed by "Song".
        String[] result = new String[labelsAndValues.length];
        for (int i = 0; i < labelsAndValues.length; i++) {
            Object o = labelsAndValues[i];
            result[i] = o instanceof Integer ? getString((Integer) o) : (String) o;
        }
        return result;
    }

    String playlistFilename() {
        // Named after the screen class, so each screen keeps its own saved playlist file.
        return getClass().getSimpleName() + ".playlist";
    }

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the shared prefix and leaves names such as broadcast.PLAYLIST_LOADED. Only
            // the three actions in the filter arrive here.
            String event = intent.getAction().substring(actionPrefix.length());
            if (event.equals("broadcast.PLAYLIST_LOADED") || event.equals("broadcast.PLAYLIST_EXPANDED")) {
                showTracks();
            } else if (event.equals("broadcast.PLAYLIST_NOT_LOADED")) {
                // When there is no saved playlist, this screen's base playlist is requested rather
                // than leaving the list empty.
                expandBasePlaylist();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.tracks);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
        // This load intent is the only source for both prefixes. It must carry extras, its action
        // must end in action.LOAD, and one extra key must end in FILENAME, or extraPrefix stays
        // null.
        loadIntent = createLoadIntent(playlistFilename());
        // For example, the action "x.y.action.LOAD" gives the prefix "x.y.".
        actionPrefix = loadIntent.getAction().substring(0, loadIntent.getAction().length() - "action.LOAD".length());
        for (String key : loadIntent.getExtras().keySet()) {
            if (key.endsWith("FILENAME")) {
                extraPrefix = key.substring(0, key.length() - "FILENAME".length());
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction(actionPrefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(actionPrefix + "broadcast.PLAYLIST_EXPANDED");
        filter.addAction(actionPrefix + "broadcast.PLAYLIST_NOT_LOADED");
        // The receiver is registered before the service starts, so a broadcast the service sends
        // right away is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(loadIntent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    /** No saved playlist: this screen's own, expanded from the track arrays and saved. */
    private void expandBasePlaylist() {
        // The current playlist is first replaced with an empty one named after this screen class
        // and titled with the screen's title. The expand request then names the four resource
        // arrays and this screen's playlist file, and asks for a save afterwards.
        setCurrentPlaylist(new Playlist(getClass().getSimpleName(), getTitle().toString()));
        // setComponent sends the request to the same service class that the load intent named.
        startService(new Intent(actionPrefix + "action.EXPAND").setComponent(loadIntent.getComponent())
                .putExtra(extraPrefix + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(extraPrefix + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(extraPrefix + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(extraPrefix + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(extraPrefix + "FILENAME", playlistFilename())
                .putExtra(extraPrefix + "SAVE_AFTER_EXPANDING", true));
    }

    private void showTracks() {
        Playlist playlist = getCurrentPlaylist();
        // Both lists are rebuilt together so their positions stay aligned. A null playlist leaves
        // both lists empty.
        tracks.clear();
        adapter.clear();
        if (playlist != null) {
            tracks.addAll(playlist.tracks);
            for (AudioItem item : playlist.tracks) {
                adapter.add(item.title);
            }
        }
    }

    void play(int position) {
        // The position comes from the list view, so it indexes tracks. AudioService receives the
        // playlist and that same position.
        currentItem = tracks.get(position);
        AudioService.play(this, getCurrentPlaylist(), position);
        showNowPlaying(currentItem.title, currentItem.description);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.track_info && currentItem != null) {
            // Any message from an earlier lookup is cleared first, so onLookupResult sees only a
            // message stored by this lookup.
            clearLookupMessage();
            // The progress dialog stays open until a callback removes DIALOG_LOOKUP.
            showDialog(DIALOG_LOOKUP);
            TrackLookup.lookup(currentItem, lookupCallback(currentItem));
            return true;
        } else if (item.getItemId() == R.id.download && currentItem != null) {
            // Asks AudioCacheService to download the current track, with its URL as the source
            // extra.
            startService(new Intent(AudioCacheService.ACTION_DOWNLOAD, null, this, AudioCacheService.class)
                    .putExtra(FileDownloader.EXTRA_FROM_URI, currentItem.url));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A lookup's end: read the tags, or show the item alone, or tell that it failed. */
    void onLookupResult(AudioItem item, LookupResult result) {
        // With a result, the tags are read. With no result and a stored message, the error task
        // runs; with no result and no message, the item-only task runs. Both tasks run through
        // runOnUiThread.
        if (result != null) {
            TrackLookup.readTrackInfo(this, result, trackInfoListener(item));
        } else if (lookupMessage() != null) {
            runOnUiThread(lookupErrorTask());
        } else {
            runOnUiThread(itemOnlyTask(item));
        }
    }

    void removeTrackNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @SuppressWarnings("deprecation")
    void postTrackNotification() {
        // Index 1 of trackInfo becomes the notification title and index 3 its text; these are the
        // first two values when labels and values alternate.
        String[] info = trackInfo();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a channel must exist before notifying. Creating an existing channel
            // again does not change its importance.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        // Every post uses the same id, so each one replaces the last, and removeTrackNotification
        // cancels it.
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(info[1]).setContentText(info[3]).build());
    }

    /** Shows the track's fields on the screen, and drops the built info dialog for the new ones. */
    void refreshTrackDisplay() {
        showTrackDisplays();
        dropTrackInfoDialog();
    }

    /** The now-playing title and artist, and the track's picture. */
    void showTrackDisplays() {
        String[] info = trackInfo();
        showNowPlaying(info[1], info[3]);
    }

    void dropTrackInfoDialog() {
        // removeDialog discards the cached dialog, so the next showDialog call builds it again
        // through onCreateDialog.
        removeDialog(DIALOG_TRACK_INFO);
    }

    private void showNowPlaying(String title, String subtitle) {
        ((TextView) findViewById(R.id.now_playing_title)).setText(title);
        ((TextView) findViewById(R.id.now_playing_artist)).setText(subtitle);
        showTrackImage();
    }

    void showTrackImage() {
        ImageView image = (ImageView) findViewById(R.id.now_playing_image);
        String url = trackImageUrl();
        // A missing or empty URL cancels any pending Glide load into the view and clears the old
        // picture.
        if (url == null || url.isEmpty()) {
            Glide.clear(image);
            image.setImageDrawable(null);
        } else {
            Glide.with(this).load(url).into(image);
        }
    }

    /** Pauses the playing track, or plays the paused one. */
    void togglePause() {
        AudioService.togglePause(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOOKUP) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.looking_up_track_info));
            progress.setIndeterminate(true);
            return progress;
        } else if (id == DIALOG_TRACK_INFO && isTrackInfoFilled()) {
            // A kept dialog shows the fields as they are each time it shows.
            AlertDialog info = new AlertDialog(this) {
                @Override
                protected void onStart() {
                    super.onStart();
                    setTitle(trackInfo()[1]);
                    setMessage(trackInfoText());
                }
            };
            info.setTitle(trackInfo()[1]);
            info.setMessage(trackInfoText());
            // A null click listener means OK only dismisses the dialog.
            info.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                    (DialogInterface.OnClickListener) null);
            return info;
        }
        // Reached for DIALOG_TRACK_INFO while the fields are not yet filled. The default
        // implementation returns null, so showDialog shows nothing.
        return super.onCreateDialog(id);
    }

    private String trackInfoText() {
        String[] info = trackInfo();
        StringBuilder text = new StringBuilder();
        // Starts at index 2, skipping the title pair that serves as the dialog title, and takes
        // whole label and value pairs. Twelve entries give five lines, and an odd trailing entry
        // is dropped.
        for (int i = 2; i + 1 < info.length; i += 2) {
            // A null value is printed as an empty value rather than "null".
            text.append(info[i]).append(": ").append(info[i + 1] == null ? "" : info[i + 1]).append('\n');
        }
        return text.toString().trim();
    }
}
