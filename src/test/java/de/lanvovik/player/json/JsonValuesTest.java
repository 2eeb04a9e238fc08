/*
 * Tests JsonValues, which reads values from a Jackson streaming parser. Each helper gets a parser
 * standing on the opening brace of a result object and looks for one field or loop, passing over
 * the fields before it. parseList fills the given list with objects of the given class and returns
 * the count field.
 */
package de.lanvovik.player.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.Test;

import de.lanvovik.squeezer.Item;

public class JsonValuesTest {

    /** A parser standing on the "result" object, as SqueezeConnector hands it on. */
    private static JsonParser result(String json) throws Exception {
        JsonParser parser = new JsonFactory().createJsonParser(json);
        // One nextToken moves from before the text onto its START_OBJECT token, the position the
        // helpers expect.
        parser.nextToken();
        return parser;
    }

    @Test
    public void folderListReadsItsItems() throws Exception {
        ArrayList items = new ArrayList();
        // The object under other, with an array inside, comes before folder_loop and must be
        // skipped whole; ids come as the text "3" and the number 4, and both must be read.
        int count = JsonValues.parseList(result("{\"count\":2,\"other\":{\"a\":[1]},\"folder_loop\":["
                + "{\"id\":\"3\",\"type\":\"track\"},{\"id\":4,\"type\":\"folder\",\"filename\":\"x\"}]}"),
                "folder_loop", items, Item.class);
        assertEquals(2, count);
        assertEquals(2, items.size());
        assertEquals(3, ((Item) items.get(0)).getId());
        assertTrue(((Item) items.get(0)).isTrack());
        assertFalse(((Item) items.get(1)).isTrack());
    }

    @Test
    public void singleFieldsAreFoundAmongOthers() throws Exception {
        // pause maps to playback mode 1, and "40" given as text still reads as the int 40.
        assertEquals(1, JsonValues.parsePlaybackMode(JsonValues.readStringField(result("{\"x\":\"y\",\"_mode\":\"pause\"}"), "_mode")));
        assertEquals(40, JsonValues.parseIntField(result("{\"_volume\":\"40\"}"), "_volume"));
        // a nested value before the field is passed over whole
        assertEquals("play", JsonValues.readStringField(result("{\"can\":{\"_mode\":\"x\"},\"list\":[1,{\"a\":2}],\"_mode\":\"play\"}"), "_mode"));
    }
}
