/*
 * Uses the DBCache singleton under BaseApplication to check several things: string values are
 * stored by key in the dh.db database, saving a key twice keeps the later value, the JSON getters
 * give null for a missing key or text of the wrong JSON kind, and deleteCache empties the cache.
 */
package com.library.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.library.dh.db.DBCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DBCacheTest {

    @Test
    public void savesReadsAndDeletesInTheApplicationDatabase() throws Exception {
        DBCache cache = DBCache.getInstanse();
        assertTrue(cache.saveOrUpdateCache("text", "first"));
        assertTrue(cache.saveOrUpdateCache("text", "second"));
        assertTrue(cache.saveOrUpdateCache("obj", "{\"a\":1}"));
        assertTrue(cache.saveOrUpdateCache("arr", "[1,2]"));
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("dh.db").exists());

        assertEquals("second", cache.getCache("text"));
        assertEquals(1, cache.getJsonObjectCache("obj").getInt("a"));
        assertEquals(2, cache.getJsonArrayCache("arr").getInt(1));
        // unreadable JSON, and a missing key
        assertNull(cache.getJsonObjectCache("text"));
        assertNull(cache.getJsonArrayCache("obj"));
        assertNull(cache.getCache("missing"));
        assertNull(cache.getJsonObjectCache("missing"));

        assertTrue(cache.deleteCache());
        assertNull(cache.getCache("text"));
        assertNull(cache.getJsonArrayCache("arr"));
    }
}
