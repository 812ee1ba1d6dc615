/*
 * Checks that JsonUtils.parseJson writes JSON values into the annotated fields of an existing
 * object. This covers fields inherited from Base, a nested object through JsonClassValue and lists
 * whose element class is paramClz, while fields without an annotation are left alone. The second
 * test pins down what absent keys write and that a null object or null JSON does nothing.
 */
package com.library.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.library.dh.json.JsonUtils;
import com.library.dh.json.annotation.JsonArrayValue;
import com.library.dh.json.annotation.JsonClassValue;
import com.library.dh.json.annotation.JsonPrimitiveValue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonUtilsTest {

    public static class Base {
        @JsonPrimitiveValue(key = "id") String id;
    }

    public static class Item extends Base {
        @JsonPrimitiveValue(key = "n") int n;
        @JsonPrimitiveValue(key = "l") Long l;
        @JsonPrimitiveValue(key = "f") float f;
        @JsonPrimitiveValue(key = "b") boolean b;
        @JsonPrimitiveValue(key = "raw") Object raw;
        @JsonClassValue(key = "child", paramClz = Item.class) Item child;
        @JsonArrayValue(key = "items", paramClz = Item.class) ArrayList<Item> items;
        @JsonArrayValue(key = "tags", paramClz = String.class) ArrayList<String> tags;
        /**
         * This field has no annotation, so the plain:'x' in the JSON is ignored and the
         * initializer's "kept" stays.
         */
        String plain = "kept";
    }

    @Test
    public void fillsAnnotatedFieldsIncludingInheritedNestedAndLists() throws Exception {
        Item item = new Item();
        // The lenient org.json parser accepts unquoted keys and single quotes; 12345678901 is
        // beyond int range, which exercises the Long field.
        JsonUtils.parseJson(item, new JSONObject("{id:'a', n:3, l:12345678901, f:1.5, b:true, raw:[1],"
                + " plain:'x', child:{id:'c', n:4}, items:[{id:'i1'},{n:2}], tags:['t','u']}"));
        assertEquals("a", item.id);
        assertEquals(3, item.n);
        assertEquals(Long.valueOf(12345678901L), item.l);
        assertEquals(1.5f, item.f, 0f);
        assertTrue(item.b);
        assertEquals("[1]", item.raw.toString());
        assertEquals("kept", item.plain);
        assertEquals("c", item.child.id);
        assertEquals(4, item.child.n);
        // The child's JSON has no child key, so its own child stays null.
        assertNull(item.child.child);
        assertEquals(2, item.items.size());
        assertEquals("i1", item.items.get(0).id);
        assertEquals(2, item.items.get(1).n);
        assertEquals(Arrays.asList("t", "u"), item.tags);
    }

    @Test
    public void missingKeysGiveDefaultsAndNullsAreLeftAlone() {
        Item item = new Item();
        JsonUtils.parseJson(item, new JSONObject());
        // Absent keys still write a default for each type: "" for String, 0 for int and Long, NaN
        // for float, false for boolean; Object, nested and list fields stay null.
        assertEquals("", item.id);
        assertEquals(0, item.n);
        assertEquals(Long.valueOf(0), item.l);
        assertTrue(Float.isNaN(item.f));
        assertFalse(item.b);
        assertNull(item.raw);
        assertNull(item.child);
        assertNull(item.items);

        Item untouched = new Item();
        JsonUtils.parseJson(untouched, null);
        JsonUtils.parseJson(null, new JSONObject());
        // A null JSON leaves even the String null, so no defaults are written in that case.
        assertNull(untouched.id);
        assertEquals("kept", untouched.plain);
    }
}
