/*
 * Checks the JSON model the Comet code reads: JsonParser turns text into a JsonItem or a JsonArray
 * batch. The getters convert between text and numbers and give a neutral value (null, 0, false or
 * a given default) when a key is missing, null or of another kind. The last test shows that a
 * nested item fetched with get is the same one the parent holds.
 */
package de.lanvovik.format.json.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonModelTest {

    @Test
    public void gettersAreLenientAboutMissingKeysAndNumbersAsText() throws Exception {
        JsonItem item = new JsonItem("{\"count\":\"5\",\"id\":7,\"none\":null,\"advice\":{\"interval\":100}}");
        // The quoted "5" reads as the int 5, and the number 7 reads as the string "7".
        assertEquals(5, item.getInt("count"));
        assertEquals("7", item.getString("id"));
        assertNull(item.getString("missing"));
        assertNull(item.getString("none"));
        assertTrue(item.isNull("none"));
        assertEquals(0, item.getInt("missing"));
        assertEquals(5000, item.getInt("missing", 5000));
        assertFalse(item.getBoolean("missing"));
        // A key of the wrong kind gives null: id holds a number, not an object, and advice holds
        // an object, not an array.
        assertNull(item.getItem("id"));
        assertNull(item.getArray("advice"));
        assertEquals(100, item.getItem("advice").getInt("interval"));
    }

    @Test
    public void parserGivesObjectsBatchesAndNestedArrays() throws Exception {
        JsonArray batch = (JsonArray) new JsonParser("[{\"id\":1},2]").parse();
        assertEquals(2, batch.length());
        assertEquals(1, batch.getItem(0).getInt("id"));
        // The second element is the number 2, so getItem gives null for it.
        assertNull(batch.getItem(1));

        JsonItem message = (JsonItem) new JsonParser("{\"data\":[\"menustatus\",[{\"id\":\"x\"}],\"add\",\"p1\"]}").parse();
        JsonArray data = message.getArray("data");
        assertEquals("add", data.getString(2));
        // nestedArray gives the array element inside data, here [{"id":"x"}] at index 1.
        assertEquals("x", data.nestedArray().getItem(0).getString("id"));
    }

    @Test(expected = ActionException.class)
    public void brokenTextIsACheckedError() throws Exception {
        // The text stops after the colon, so parsing must throw ActionException.
        new JsonParser("{\"id\":").parse();
    }

    @Test
    public void writesToANestedItemReachTheParent() throws Exception {
        // The put through get must change the message itself, which getItem then reads back;
        // putArray adds an empty array under list.
        JsonItem message = new JsonItem("{\"data\":{}}");
        ((JsonItem) message.get("data")).put("error", "bad");
        message.putArray("list");
        assertEquals("bad", message.getItem("data").getString("error"));
        assertEquals(0, message.getArray("list").size());
    }
}
