/*
 * Describes a button by its icon, style, tooltip and command words. It can be read from an already
 * parsed JsonItem or by streaming tokens from a Jackson JsonParser. Both paths fill the same
 * fields and differ only in how a missing or malformed command shows up. EMPTY and DEFAULT are
 * shared instances with no fields set.
 */
package de.lanvovik.squeezer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

import java.util.ArrayList;

public final class Button {

    /**
     * EMPTY and DEFAULT both have every field null, so only identity tells them apart.
     */
    public static final Button EMPTY = new Button();
    public static final Button DEFAULT = new Button();

    private String icon, jiveStyle, tooltip;
    private ArrayList commands;

    public Button() {
    }

    public Button(JsonItem json) {
        icon = json.getString("icon");
        jiveStyle = json.getString("jiveStyle");
        tooltip = json.getString("tooltip");
        JsonArray command = json.getArray("command");
        // Without a "command" array, commands stays null, so getCommands can return null.
        if (command != null) {
            commands = new ArrayList();
            // Each entry is stored as its text form, so numbers in the command become strings and
            // JSON null stays null.
            for (int i = 0; i < command.size(); i++)
                commands.add(command.getString(i));
        }
    }

    public Button(JsonParser in) {
        try {
            String key;
            // The parser should sit on the object's START_OBJECT, so that each round's first
            // nextToken lands on a field name and the second on its value. The loop stops at
            // END_OBJECT or at the end of input.
            while (in.nextToken() != null && in.getCurrentToken() != JsonToken.END_OBJECT) {
                key = in.getCurrentName();
                in.nextToken();
                if ("icon".equals(key)) icon = in.getText();
                else if ("jiveStyle".equals(key)) jiveStyle = in.getText();
                else if ("tooltip".equals(key)) tooltip = in.getText();
                else if ("command".equals(key)) {
                    // In the reader path, a "command" key always creates the list. If its value is
                    // not an array, commands is empty rather than null.
                    commands = new ArrayList();
                    if (in.getCurrentToken() == JsonToken.START_ARRAY)
                        while (in.nextToken() != null && in.getCurrentToken() != JsonToken.END_ARRAY) {
                            commands.add(in.getText());
                        }
                } else in.skipChildren();
            }
        } catch (Exception e) {
            // A parse failure is only printed, and the fields read before it stay set, so a partly
            // read button is still built.
            e.printStackTrace();
        }
    }

    public final String getIcon() {
        return icon;
    }

    public final String getJiveStyle() {
        return jiveStyle;
    }

    /**
     * Returns the internal list, which may be null.
     */
    public final ArrayList getCommands() {
        return commands;
    }

    @Override
    public final String toString() {
        return "Button: iu=" + icon + ", jS=" + jiveStyle + ", tt=" + tooltip + ", c=" + commands;
    }
}
