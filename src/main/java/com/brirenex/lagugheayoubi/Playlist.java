/*
 * Holds a playlist's header fields and tracks. PlaylistLoader saves one as JSON in an app-private
 * file and reads it back in two steps: open only parses the text and takes the timestamp, and read
 * then turns the parsed object into a Playlist once and caches it. open must come before read.
 * Both steps move the loader through FileState. PlaylistExpander builds a playlist from parallel
 * string arrays set with addTracks, and build can be stopped part-way by cancel.
 */
package com.brirenex.lagugheayoubi;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks, with the reader and writer of its saved file and the expander that
 * builds its tracks from string arrays.
 */
class Playlist {
  String id;
  String name;
  String author;
  String artwork;
  String description;
  String category;
  /**
   * Starts empty and is never replaced, so it is never null; read and build append to it, and
   * write saves it in list order.
   */
  List<AudioItem> tracks = new ArrayList<AudioItem>();

  Playlist(String id, String name) {
    this.id = id;
    this.name = name;
  }

  /**
   * Reads or writes a playlist as JSON in the app's private file of the given name.
   */
  static class PlaylistLoader {
    enum FileState { IDLE, READING, READ, WRITING, WRITTEN, FAILED, CANCELLED }

    /**
     * Volatile and package-visible, so open sees a CANCELLED set by another thread between buffer
     * reads. Once CANCELLED, open returns at once and never changes it, but write overwrites any
     * state with WRITING.
     */
    volatile FileState state = FileState.IDLE;
    /** When the file was written, in milliseconds; set by open and by write. */
    long timestamp;
    /**
     * Either the playlist given for writing, or the one read built from json; open sets it to null
     * so read rebuilds it from the newly parsed file.
     */
    private Playlist playlist;
    private JSONObject json;

    PlaylistLoader() {
    }

    /**
     * write reads this playlist's fields, so writing needs a loader made with this constructor.
     */
    PlaylistLoader(Playlist toWrite) {
      this.playlist = toWrite;
    }

    /**
     * Reads the file; a missing file throws FileNotFoundException, a damaged one an IOException,
     * and either leaves the loader failed. A cancel stops the read and leaves nothing to read.
     */
    void open(Context context, String filename) throws IOException {
      // A cancelled loader neither reads nor throws, so the caller sees neither READ nor FAILED.
      if (state == FileState.CANCELLED) {
        return;
      }
      state = FileState.READING;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // try-with-resources closes the stream on every exit, including the early return on cancel.
      try (InputStream in = context.openFileInput(filename)) {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
          if (state == FileState.CANCELLED) {
            // Returning here drops the bytes read so far and leaves json, playlist and timestamp
            // as they were.
            return;
          }
          bytes.write(buffer, 0, n);
        }
      } catch (IOException e) {
        // An I/O error after a cancel keeps CANCELLED, but the exception is still rethrown.
        if (state != FileState.CANCELLED) {
          state = FileState.FAILED;
        }
        throw e;
      }
      try {
        // The whole file is decoded as UTF-8; a missing "timestamp" key also throws JSONException,
        // so it counts as a damaged file.
        json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        timestamp = json.getLong("timestamp");
        // Even a loader made to write returns the newly read playlist after open, not the one it
        // was given.
        playlist = null;
        if (state != FileState.CANCELLED) {
          state = FileState.READ;
        }
      } catch (JSONException e) {
        // With json cleared, read returns null instead of building from the old content.
        json = null;
        if (state != FileState.CANCELLED) {
          state = FileState.FAILED;
        }
        throw new IOException("damaged playlist file " + filename, e);
      }
    }

    /** The playlist that open read, or null when nothing was read. */
    Playlist read(Context context) {
      // Builds only once, after a successful open; later calls return the cached object until open
      // runs again. A loader made with a playlist returns that playlist at once, whatever its
      // state.
      if (playlist == null && json != null && state == FileState.READ) {
        try {
          // optString with a null fallback turns every absent key into null.
          Playlist result = new Playlist(json.optString("id", null), json.optString("name", null));
          result.author = json.optString("author", null);
          result.artwork = json.optString("artwork", null);
          result.description = json.optString("description", null);
          result.category = json.optString("category", null);
          // getJSONArray throws when "tracks" is missing. The catch then sets FAILED, and because
          // playlist is assigned only after the loop, no partly built playlist is kept and null is
          // returned.
          JSONArray tracks = json.getJSONArray("tracks");
          for (int i = 0; i < tracks.length(); i++) {
            JSONObject t = tracks.getJSONObject(i);
            AudioItem item = new AudioItem();
            item.title = t.optString("title", null);
            item.url = t.optString("url", null);
            item.description = t.optString("description", null);
            item.type = t.optString("type", null);
            item.imageUrl = t.optString("imageUrl", null);
            result.tracks.add(item);
          }
          playlist = result;
        } catch (JSONException e) {
          state = FileState.FAILED;
        }
      }
      return playlist;
    }

    /**
     * Writes every field plus a fresh timestamp and replaces the whole file; on success the state
     * is WRITTEN, otherwise FAILED and an IOException is thrown.
     */
    void write(Context context, String filename) throws IOException {
      state = FileState.WRITING;
      try {
        JSONObject out = new JSONObject();
        // The timestamp is taken before serializing, so the field changes even when the write
        // later fails.
        timestamp = System.currentTimeMillis();
        out.put("timestamp", timestamp);
        // JSONObject.put with a null value removes the key, so null fields are left out of the
        // file and read turns them back into null.
        out.put("id", playlist.id);
        out.put("name", playlist.name);
        out.put("author", playlist.author);
        out.put("artwork", playlist.artwork);
        out.put("description", playlist.description);
        out.put("category", playlist.category);
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.tracks) {
          tracks.put(new JSONObject().put("title", item.title).put("url", item.url)
              .put("description", item.description).put("type", item.type)
              .put("imageUrl", item.imageUrl));
        }
        out.put("tracks", tracks);
        // MODE_PRIVATE replaces any existing file of that name instead of appending to it.
        try (OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
          stream.write(out.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Set only after the stream has closed without error.
        state = FileState.WRITTEN;
      } catch (JSONException e) {
        state = FileState.FAILED;
        // The JSONException is wrapped so that callers handle a single exception type.
        throw new IOException(e);
      } catch (IOException e) {
        state = FileState.FAILED;
        throw e;
      }
    }

    boolean isReading() {
      return state == FileState.READING;
    }

    boolean isWriting() {
      return state == FileState.WRITING;
    }

    boolean isCancelled() {
      return state == FileState.CANCELLED;
    }

    /** True when the file could not be read or written. */
    boolean hasFailed() {
      return state == FileState.FAILED;
    }
  }

  /**
   * Builds a playlist with the given id and name whose tracks come from parallel string arrays.
   */
  static class PlaylistExpander {
    /**
     * Copied into the playlist when build runs, so they must be set before build.
     */
    String author;
    String artwork;
    String description;
    String category;
    private final String id;
    private final String name;
    /**
     * The arrays are kept as given, not copied, so changes made to them before build show up in
     * the tracks.
     */
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] trackTypes;
    /**
     * pending is true from addTracks until build starts; running is true only while build runs;
     * cancelled is never reset once set.
     */
    private volatile boolean pending;
    private volatile boolean running;
    private volatile boolean cancelled;

    PlaylistExpander(String id, String name) {
      this.id = id;
      this.name = name;
    }

    /**
     * One track per entry of files, with the entries of the other arrays at the same index (null
     * where an array is shorter).
     */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
      // Replaces the arrays of any earlier call instead of adding to them.
      this.files = files;
      this.titles = titles;
      this.descriptions = descriptions;
      this.trackTypes = trackTypes;
      pending = true;
      return this;
    }

    /** Returns null once cancelled. */
    Playlist build() {
      // pending is cleared even when the build then returns null.
      pending = false;
      running = true;
      try {
        Playlist result = new Playlist(id, name);
        result.author = author;
        result.artwork = artwork;
        result.description = description;
        result.category = category;
        // A null files array yields a playlist with only header fields and no tracks.
        for (int i = 0; files != null && i < files.length; i++) {
          // Checked before each track, and again at the return, so a cancel that comes after the
          // last track still gives null.
          if (cancelled) {
            return null;
          }
          AudioItem item = new AudioItem();
          item.url = files[i];
          // With three files and two titles, the third track's title is null.
          item.title = at(titles, i);
          item.description = at(descriptions, i);
          item.type = at(trackTypes, i);
          // Every track gets the playlist's artwork as its image.
          item.imageUrl = artwork;
          result.tracks.add(item);
        }
        return cancelled ? null : result;
      } finally {
        // Runs on every exit, including the early return on cancel.
        running = false;
      }
    }

    /**
     * Returns null for a null array or an index past its end; for example, at({"a"}, 1) is null.
     */
    private static String at(String[] values, int i) {
      return (values != null && i < values.length) ? values[i] : null;
    }

    void cancel() {
      cancelled = true;
    }

    boolean isCancelled() {
      return cancelled;
    }

    boolean isRunning() {
      return running;
    }

    boolean isPending() {
      return pending;
    }
  }
}
