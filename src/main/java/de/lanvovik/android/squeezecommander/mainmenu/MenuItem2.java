/*
 * Serializable node of the menu tree: holds a type, name, subtitle, command and parameter arrays,
 * an optional tag and children by key, plus state flags for refresh request, refresh mode, window
 * type and activation. Subclasses override needsRefresh, getParams and setInput to change how
 * refresh and user input are handled.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A single entry in the menu. Stores a name, a type describing the menu item
 * type and various flags to describe its state and behaviour.
 */
public class MenuItem2 implements Serializable {

    private String name;
    private String subtitle;
    private String[] commands;
    private String tag;

    /**
     * Raw map from key to child MenuItem2, filled only through putChild.
     */
    private HashMap children = new HashMap();

    private int type;
    private boolean refreshRequested = false;
    private String[] params;
    /**
     * -1 means no refresh target; setRefreshTarget maps known names to 0, 1 or 2.
     */
    private int refreshMode = -1;
    private int windowType;
    private boolean activated = false;

    /**
     * The byte argument is ignored; it only gives a separate constructor signature.
     */
    public MenuItem2(int type, String name, byte ignored) {
        this(type, name);
    }

    public MenuItem2(int type, String name) {
        this.type = type;
        this.name = name;
        this.subtitle = null;
        this.commands = null;
    }

    public MenuItem2(int type, String name, String subtitle, String[] commands, String[] params) {
        // Window type defaults to 0 and the tag to null.
        this(type, name, subtitle, 0, null, commands, params);
    }

    public MenuItem2(int type, String name, String subtitle, int windowType, String tag, String[] commands, String[] params) {
        this.type = type;
        this.name = name;
        this.subtitle = subtitle;
        this.windowType = windowType;
        this.tag = tag;
        this.commands = commands;
        this.params = params;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void requestRefresh() {
        this.refreshRequested = true;
    }

    public boolean needsRefresh() {
        return this.refreshRequested;
    }

    public final void putChild(String itemAlbum, MenuItem2 item) {
        children.put(itemAlbum, item);
    }

    public final MenuItem2 getChild(String itemAlbum) {
        MenuItem2 result = (MenuItem2) children.get(itemAlbum);
        // the "more" child inherits all siblings it does not define itself
        if (result != null && "more".equals(itemAlbum)) {
            for (Map.Entry<String, MenuItem2> item : ((Map<String, MenuItem2>) children).entrySet()) {
                String key = (String) item.getKey();
                // Keys the "more" child already has win; missing ones are written into its own
                // map, so the merge persists. Example: children {more: M, play: P, add: A} with M
                // holding {play: P2} leaves M with {play: P2, add: A, more: M}.
                if (!result.children.containsKey(key)) {
                    result.putChild(item.getKey(), item.getValue());
                }
            }
        }
        return result;
    }

    public String[] getCommands() {
        return this.commands;
    }

    public String[] getParams() {
        return this.params;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final int getType() {
        return this.type;
    }

    public final String getName() {
        return this.name;
    }

    public final int getWindowType() {
        return this.windowType;
    }

    public final boolean isSingleWindow() {
        return this.windowType == 1;
    }

    public final void activate() {
        this.activated = true;
    }

    public final boolean isActivated() {
        return this.activated;
    }

    public final int getRefreshMode() {
        return this.refreshMode;
    }

    public final void setName(String text) {
        this.name = text;
    }

    /**
     * Only the first placeholder found is replaced, in the stored params array itself.
     */
    public void setInput(String text) {
        Log.d("MenuAction", "Setting input to " + text);
        if (this.params != null) {
            int i = 0;
            while (i < this.params.length) {
                String value = this.params[i];
                // ":__INPUT__" replaces the whole parameter; ":__TAGGEDINPUT__" keeps the part up
                // to the first colon, so "search:__TAGGEDINPUT__" with "abba" becomes
                // "search:abba".
                if (!value.endsWith(":__INPUT__")) {
                    if (value.endsWith(":__TAGGEDINPUT__")) {
                        this.params[i] = value.substring(0, value.indexOf(":") + 1) + text;
                        Log.d("MenuAction", "param is now " + this.params[i]);
                        return;
                    }
                    i++;
                } else {
                    this.params[i] = text;
                    Log.d("MenuAction", "param is now " + this.params[i]);
                    return;
                }
            }
        }
    }

    /**
     * "refreshMe" gives 0, "refreshOrigin" 1, "refreshGrandparent" 2; null or any other name
     * resets to -1.
     */
    public final void setRefreshTarget(String name) {
        if (name != null) {
            if ("refreshMe".equals(name)) {
                this.refreshMode = 0;
                return;
            } else if ("refreshOrigin".equals(name)) {
                this.refreshMode = 1;
                return;
            } else if ("refreshGrandparent".equals(name)) {
                this.refreshMode = 2;
                return;
            }
        }
        this.refreshMode = -1;
    }

    public final void setWindowType(int windowType) {
        Log.d("MenuAction", "Updating window type to " + windowType);
        this.windowType = windowType;
    }
}
