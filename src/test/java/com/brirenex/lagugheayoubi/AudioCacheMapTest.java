/*
 * Robolectric tests of AudioCacheMap on its own: eviction when the map is full, merging another
 * map's items, and naming cache files from keys.
 */
package com.brirenex.lagugheayoubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cache map's own rules. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {
    @Test
    public void aFullMapLetsItsLowestPriorityUnpinnedItemGoWithItsFile() throws Exception {
        final List<String> deleted = new ArrayList<>();
        // Capacity 3; the listener records each removed key and appends "!" when success is false.
        AudioCacheMap map = new AudioCacheMap(3, (key, path, success) -> deleted.add(key + (success ? "" : "!")));
        map.setState("pinned", 0, CacheItem.Status.DOWNLOADED);
        map.setPinned("pinned", true);
        map.setState("low", 1, CacheItem.Status.DOWNLOADED);
        map.setState("high", 9, CacheItem.Status.READY);
        // A real file is created so that the test can check the eviction deletes it.
        map.setFileName("low", map.createFileName("http://localhost:8080/low.mp3"));
        File low = new File(map.getPath("low"));
        low.getParentFile().mkdirs();
        low.createNewFile();

        // A fourth item overflows the capacity of 3. "pinned" is kept, and of the unpinned items
        // "low" (priority 1) goes before "high" (priority 9); its file is deleted and the listener
        // hears it with success.
        map.setStatus("new", CacheItem.Status.QUEUED);
        assertFalse(map.isCached("low"));
        assertFalse(low.exists());
        assertEquals(List.of("low"), deleted);
        assertTrue(map.isCached("pinned") && map.isCached("high") && map.isCached("new"));
    }

    @Test
    public void mergeTakesInTheOtherMapsItems() {
        AudioCacheMap map = new AudioCacheMap(10, null);
        map.setState("mine", 1, CacheItem.Status.READY);
        map.setState("both", 1, CacheItem.Status.READY);
        AudioCacheMap other = new AudioCacheMap(10, null);
        other.setState("both", 7, CacheItem.Status.DOWNLOADED);
        other.setPinned("both", true);
        other.setFileName("both", "b.mp3");
        other.setState("theirs", 2, CacheItem.Status.ERROR);

        // For a shared key the other map's item wins (priority 7, pinned, file name), and keys
        // found only in this map are kept.
        map.mergeFrom(other);
        assertEquals(1, map.getItem("mine").priority);
        assertEquals(7, map.getItem("both").priority);
        assertTrue(map.isDownloaded("both"));
        assertEquals(CacheItem.Status.ERROR, map.getStatus("theirs"));
        // Changing the other map afterwards leaves the merged item at 7, so the two maps do not
        // share item objects.
        other.setPriority("both", 3);
        assertEquals(7, map.getItem("both").priority);
    }

    @Test
    public void fileNamesComeFromKeys() {
        AudioCacheMap map = new AudioCacheMap(10, null);
        String one = map.createFileName("http://localhost:8080/a/song.mp3");
        // A name ends with "-" and the key's last path segment; the same key gives the same name,
        // and a different path with the same segment gives a different one.
        assertTrue(one, one.endsWith("-song.mp3"));
        assertEquals(one, map.createFileName("http://localhost:8080/a/song.mp3"));
        assertNotEquals(one, map.createFileName("http://localhost:8080/b/song.mp3"));
        assertEquals("", map.getPath("unknown"));
    }
}
