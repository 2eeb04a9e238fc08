/*
 * Turns the server's JSON menu items into MenuItem2 nodes. createMenuItem picks the kind of node
 * from an item's fields and for most items delegates to createActionItem. createActionItem
 * resolves one named action against the item's own "actions" map or, failing that, the enclosing
 * base item's, and derives the command, parameters, target window and title. Some results get
 * play, add, add-hold and more children built by further createActionItem calls. The other static
 * helpers read nested JSON values and map type strings to list types; the class holds no state.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.util.Log;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.common.ArrayUtils;
import de.lanvovik.format.json.model.ActionException;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

import java.util.Iterator;

public final class MenuItemHelper {

    /**
     * Returns the object under actions.<nativeCmd>, or null when the item, the command name or the
     * actions map is null.
     */
    public static JsonItem getAction(JsonItem item, String nativeCmd) {
        if (item != null) {
            if (nativeCmd != null) {
                JsonItem actions = item.getItem("actions");
                if (actions != null) {
                    return actions.getItem(nativeCmd);
                }
            }
        }
        return null;
    }

    private static JsonArray getCommand(JsonItem item, String nativeCmd) {
        JsonItem action = getAction(item, nativeCmd);
        return action != null ? action.getArray("cmd") : null;
    }

    private static JsonItem getActionParam(JsonItem item, String cmd, String paramName) {
        JsonItem action = getAction(item, cmd);
        return action != null ? action.getItem(paramName) : null;
    }

    /**
     * Copies every non-null key of each argument, in argument order, into one new object, so keys
     * from later arguments are put after earlier ones. Null arguments are skipped. As long as the
     * varargs array itself is non-null, the result is a non-null object, possibly empty.
     */
    private static JsonItem flattenParams(JsonItem... params) {
        JsonItem flatParams = null;
        if (params != null) {

            flatParams = new JsonItem();

            for (JsonItem p : params) {
                if (p != null) {
                    Iterator<String> iterator = p.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try {
                            if (!p.isNull(key)) {
                                flatParams.put(key, p.get(key));
                            }
                        } catch (ActionException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return flatParams;
    }

    /**
     * Returns the action's itemsParams string, which names the field of the item that holds that
     * action's parameters.
     */
    public static String getItemsParams(JsonItem item, String nativeCmd) {
        JsonItem action = getAction(item, nativeCmd);
        return action != null ? action.getString("itemsParams") : null;
    }

    /**
     * True for items styled itemplay or typed track.
     */
    private static boolean isItemPlayStyle(JsonItem item) {
        return item != null && ("itemplay".equals(item.getString("style")) || "track".equals(item.getString("type")));
    }

    /**
     * Unlike isItemPlayStyle, a track type alone does not qualify here. The style must be itemplay
     * and a more action must actually be buildable, which runs createActionItem once.
     */
    public static boolean hasMoreAction(JsonItem base, JsonItem item) {
        boolean moreAction = item != null && "itemplay".equals(item.getString("style")) && MenuItemHelper.createActionItem(base, item, "more") != null;
        return moreAction;
    }

    public static boolean hasItemLoop(JsonItem json) {
        return json == null ? false : json.has("item_loop");
    }

    /**
     * Checks in order: an item_loop gives a DataMenuItem, a do action with choices gives a
     * ServerActionItem, and in window 1 a playable item gives the action chosen by index. After
     * that come big artwork, itemplay with more, itemplay with do and no go, and finally the do,
     * go, more, nextWindow fallback chain. Returns null for a null item or when nothing applies.
     */
    public static MenuItem2 createMenuItem(int windowId, JsonItem base, JsonItem item, int action) {

        MenuItem2 retval = null;

        if (item != null) {

            if (hasItemLoop(item)) {
                retval = new DataMenuItem(item.getString("text"), item);
            }

            else {
                JsonItem doAction = getAction(item, "do");
                if (doAction != null && doAction.has("choices")) {
                    retval = new ServerActionItem(item.getString("text"), item);
                }

                else {
                    // Index 0 to 3 picks play, add, add-hold or more. Any other index, or an
                    // action that cannot be built, falls through to the checks below.
                    if (isItemPlayStyle(item) && isPlayableContext(windowId)) {
                        switch (action) {
                            case 0: retval = MenuItemHelper.createActionItem(base, item, "play"); break;
                            case 1: retval = MenuItemHelper.createActionItem(base, item, "add"); break;
                            case 2: retval = MenuItemHelper.createActionItem(base, item, "add-hold"); break;
                            case 3: retval = MenuItemHelper.createActionItem(base, item, "more"); break;
                        }
                        if (retval != null) {
                            Log.d("SqueezePlayHelper", "######################### ALBUM/PLAYLIST ACTION " + windowId + "/" + action + " #######################");
                            if (retval instanceof ParameterizedMenuAction) {
                                boolean indexed = false;
                                ((ParameterizedMenuAction) retval).setTitle(Helper.describeAction(action, indexed, getString(item, "text")));
                            }
                            // Returns early so the play override below never wraps this single
                            // action.
                            return retval;
                        } // else fall through!
                    }

                    // Artwork items are itemNoAction items with an icon or icon-id, or any item
                    // flagged showBigArtwork.
                    if (item != null && (("itemNoAction".equals(item.getString("style")) && (item.has("icon") || item.has("icon-id"))) || item.has("showBigArtwork"))) {
                        Log.d("SqueezePlayHelper", "######################### SHOW BIG ARTWORK ITEM #######################");
                        String icon = item.getString("icon");
                        String iconId = item.getString("icon-id");

                        // Without an icon-id, a showBigArtwork item can take one from a do command
                        // of exactly two elements whose first is "artwork".
                        if (item.has("showBigArtwork") && (iconId == null || iconId.length() == 0)) {
                            JsonItem action2 = getAction(item, "do");
                            if (action2 != null) {
                                JsonArray cmdArray = action2.getArray("cmd");
                                if (cmdArray != null && cmdArray.size() == 2 && "artwork".equals(cmdArray.getString(0))) {
                                    iconId = cmdArray.getString(1);
                                }
                            }
                        }
                        iconId = resolveIconPath(iconId, icon, AppSettings.largeCoverSize);
                        // An empty path leaves retval null, and null passes through the override
                        // check unchanged.
                        if (iconId != null && iconId.length() > 0) {
                            retval = new ArgumentMenuAction(item.getString("text"), iconId);
                        }
                    }

                    else if (hasMoreAction(base, item) && !Strings.getString(R.string.PLAY).equals(item.getString("text"))) {
                        Log.d("SqueezePlayHelper", "######################### isItemplayWithMore #######################");
                        retval = MenuItemHelper.createActionItem(base, item, "more");
                    }

                    else if (isItemPlayStyle(item) && MenuItemHelper.createActionItem(base, item, "do") != null &&
                                                      MenuItemHelper.createActionItem(base, item, "go") == null &&
                                                      !Strings.getString(R.string.PLAY).equals(item.getString("text"))) {
                        Log.d("SqueezePlayHelper", "######################### isItemplayWithoutMore #######################");
                        // Kind 7 acts as a container holding the four action variants under their
                        // names. Each child is the createActionItem result passed as is, which may
                        // be null.
                        retval = new MenuItem2(7, item.getString("text"));
                        retval.putChild("play", MenuItemHelper.createActionItem(base, item, "play"));
                        retval.putChild("add", MenuItemHelper.createActionItem(base, item, "add"));
                        retval.putChild("add-hold", MenuItemHelper.createActionItem(base, item, "add-hold"));
                        retval.putChild("more", MenuItemHelper.createActionItem(base, item, "more"));
                    }

                    else {

                        // Tries do, then go, then more. If none of them builds, a non-null
                        // nextWindow gives a jump-only action; otherwise both items are logged and
                        // null is returned.
                        retval = MenuItemHelper.createActionItem(base, item, "do");
                        if (retval != null) {
                            Log.d("SqueezePlayHelper", "######################### do #######################");
                        }
                        else {
                            retval = MenuItemHelper.createActionItem(base, item, "go");
                            if (retval != null) {
                                Log.d("SqueezePlayHelper", "######################### go #######################");
                            }
                            else {
                                retval = MenuItemHelper.createActionItem(base, item, "more");
                                if (retval != null) {
                                    Log.d("SqueezePlayHelper", "######################### more #######################");
                                } else {
                                    if (item.isNull("nextWindow")) {
                                        Log.d("SqueezePlayHelper", "######################### DON'T KNOW WHAT TO DO: #######################");
                                        Log.d("SqueezePlayHelper", "base=" + base);
                                        Log.d("SqueezePlayHelper", "item=" + item);
                                    } else {
                                        Log.d("SqueezePlayHelper", "######################### jump only #######################");
                                        retval = new ParameterizedMenuAction(item.getString("nextWindow"));
                                    }
                                }
                            }
                        }
                    }

                    // A result whose commands include play is wrapped in a kind 7 container unless
                    // its text is the PLAY label. The container's play child is the dedicated play
                    // action if one exists, else the original result.
                    if (retval instanceof ParameterizedMenuAction && ArrayUtils.anyEquals(retval.getCommands(), "play")) {
                        if (!Strings.getString(R.string.PLAY).equals(item.getString("text"))) {
                            Log.d("SqueezePlayHelper", "######################### TTP Override! #######################");
                            MenuItem2 override = new MenuItem2(7, item.getString("text"));
                            MenuItem2 play = MenuItemHelper.createActionItem(base, item, "play");
                            if (play != null) {
                                override.putChild("play", play);
                            } else {
                                override.putChild("play", retval);
                            }
                            override.putChild("add", MenuItemHelper.createActionItem(base, item, "add"));
                            override.putChild("add-hold", MenuItemHelper.createActionItem(base, item, "add-hold"));
                            override.putChild("more", MenuItemHelper.createActionItem(base, item, "more"));

                            retval = override;
                        }
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Also applied to list types by isTrackOrPlayable, where 1 is the album or playlist type from
     * typeFromString.
     */
    private static boolean isPlayableContext(int windowId) {
        return windowId == 1;
    }

    private static String getIcon(JsonItem item, int defaultSize) {
        return item == null ? null : resolveIconPath(item.getString("icon-id"), item.getString("icon"), defaultSize);
    }

    /**
     * An iconId1 containing a slash is passed alone as the first cover argument. Otherwise iconId2
     * is passed first and iconId1 second. Both null gives null, and the size is used for both
     * width and height.
     */
    private static String resolveIconPath(String iconId1, String iconId2, int defaultSize) {
        return iconId1 == null && iconId2 == null ?
                null :
                iconId1 != null && iconId1.contains("/") ?
                        Helper.buildCoverUrl(SqueezeCommander.getCurrentServer(), iconId1, null, defaultSize, defaultSize, false) :
                        Helper.buildCoverUrl(SqueezeCommander.getCurrentServer(), iconId2, iconId1, defaultSize, defaultSize, false);
    }

    /**
     * Reads window.text, or null when the item or its window object is missing.
     */
    private static String getWindowText(JsonItem item) {
        if (item == null) {
            return null;
        } else {
            JsonItem w = item.getItem("window");
            return w != null ? w.getString("text") : null;
        }
    }

    /**
     * Builds the node for one named action. The item may redirect the action name; then the target
     * window, title, command and parameters are resolved, with item values taking precedence over
     * base values. Returns null when the action is explicitly null, a plain string, or its
     * parameter field is missing.
     */
    public static MenuItem2 createActionItem(JsonItem base, JsonItem item, String action) {

        // An item may redirect the action through its "<action>Action" attribute
        String resolvedAction = action;
        if (item != null && action != null) {
            String actionKey = action;
            // Dashed names map to camel-case keys: add-hold looks up addHoldAction and play looks
            // up playAction. A non-empty value there replaces the action name.
            if (action.contains("-")) {
                int dash;
                dash = action.indexOf("-");
                if (dash >= 0) {
                    actionKey = "" + action.substring(0, dash) + Character.toUpperCase(action.charAt(dash + 1)) + action.substring(dash + 2);
                }
            }
            resolvedAction = item.getString(actionKey + "Action");
            if (resolvedAction == null || resolvedAction.length() <= 0) {
                resolvedAction = action;
            }
        }

        MenuItem2 retval = null;

        int actionType = MenuItemHelper.getActionType(item, resolvedAction);

        String windowBase = ((base != null ? base.getString("nextWindow") : null));
        String windowAction = ((base != null && MenuItemHelper.getAction(base, resolvedAction) != null ? MenuItemHelper.getAction(base, resolvedAction).getString("nextWindow") : null));

        String itemBase = item != null ? item.getString("nextWindow") : null;
        String itemAction = (item != null && MenuItemHelper.getAction(item, resolvedAction) != null ? MenuItemHelper.getAction(item, resolvedAction).getString("nextWindow") : null);

        // nextWindow is the first non-empty of: the item action's nextWindow, the base action's,
        // the item's own, then the base's own.
        String nextWindow = null;
        if (itemAction != null && itemAction.length() > 0) {
            nextWindow = itemAction;
        } else if (windowAction != null && windowAction.length() > 0) {
            nextWindow = windowAction;
        } else if (itemBase != null && itemBase.length() > 0) {
            nextWindow = itemBase;
        } else if (windowBase != null && windowBase.length() > 0) {
            nextWindow = windowBase;
        }

        // Title precedence is the item's window text, then the base's window text, then the item's
        // text.
        String w1 = getWindowText(item);
        String w2 = getWindowText(base);
        String sWindowText = null;
        if (w1 != null && w1.length() != 0) {
            sWindowText = w1;
        } else if (w2 != null && w2.length() > 0) {
            sWindowText = w2;
        }

        // item is read without a null check here, so callers must pass a non-null item.
        String text = item.getString("text");
        if (sWindowText == null || sWindowText.length() == 0) {
            sWindowText = text;
        }

        switch (actionType) {
            case ACTION_TYPE_NO_ACTIONS: {
                // An item with no entry for this action borrows the base's action of the same
                // name, but only when the base defines it as an object. Command, itemsParams and
                // params come from the base, while the parameter field is still read from the
                // item.
                if (MenuItemHelper.getActionType(base, resolvedAction) == MenuItemHelper.ACTION_TYPE_CONTEXT) {

                    JsonArray cmds = MenuItemHelper.getCommand(base, resolvedAction);
                    String paramName = MenuItemHelper.getItemsParams(base, resolvedAction);
                    JsonItem baseParamItem = MenuItemHelper.getActionParam(base, resolvedAction, "params");
                    JsonItem paramItem = item.getItem(paramName);

                    // Proceeds when no parameter field is named or the item has it. The item's
                    // parameters are flattened before the base action's params.
                    if (paramName == null || paramName.length() == 0 || paramItem != null) {

                        JsonItem flatParams = MenuItemHelper.flattenParams(paramItem, baseParamItem);

                        String icon = getIcon(item, AppSettings.smallCoverSize);
                        int listType = getItemType(item, flatParams);

                        // Without a target window, go and play-hold open a browse list typed from
                        // the item. The four child actions are added only when the caller asked
                        // for go or play-hold directly and the item is playable. A child such as
                        // play that the item redirects to go therefore gets no children of its
                        // own, which stops the recursion.
                        if ((nextWindow == null || nextWindow.length() == 0) && ("go".equals(resolvedAction) || "play-hold".equals(resolvedAction))) {

                            retval = MenuRequestBuilder.createBrowseAction(listType, sWindowText, icon, cmds, flatParams);
                            if ("go".equals(action) || "play-hold".equals(action)) {
                                if (isTrackOrPlayable(item, listType)) {
                                    retval.putChild("play", MenuItemHelper.createActionItem(base, item, "play"));
                                    retval.putChild("add", MenuItemHelper.createActionItem(base, item, "add"));
                                    retval.putChild("add-hold", MenuItemHelper.createActionItem(base, item, "add-hold"));
                                    retval.putChild("more", MenuItemHelper.createActionItem(base, item, "more"));
                                }
                            }
                        } else {
                            // A more action without a target window opens a browse list of type 0
                            // with no icon, and playable items also send xmlBrowseInterimCM 1.
                            // flatParams is non-null here, since flattenParams always receives an
                            // array.
                            if ((nextWindow == null || nextWindow.length() == 0) && "more".equals(resolvedAction)) {
                                if (isTrackOrPlayable(item, listType)) {
                                    try {
                                        flatParams.put("xmlBrowseInterimCM", 1);
                                    } catch (Exception e) {
                                    }
                                }
                                retval = MenuRequestBuilder.createBrowseAction(0, sWindowText, null, cmds, flatParams);
                            } else {
                                // Any other case becomes an action toward nextWindow, which may be
                                // null, and refreshes the target named by the item's onClick.
                                retval = MenuRequestBuilder.createAction(nextWindow, cmds, flatParams);
                                retval.setRefreshTarget(item.getString("onClick"));
                            }
                        }
                    }
                }

                break;
            }
            // An explicit null action and a plain string action both yield null.
            case ACTION_TYPE_NONE: {
                break;
            }
            case ACTION_TYPE_BROWSE: {
                break;
            }
            // Same resolution as above, but from the item's own action. An action carrying a
            // params object proceeds even when the named parameter field is missing.
            case ACTION_TYPE_CONTEXT: {
                JsonArray cmds = MenuItemHelper.getCommand(item, resolvedAction);
                String paramName = MenuItemHelper.getItemsParams(item, resolvedAction);
                JsonItem baseParamItem = MenuItemHelper.getActionParam(item, resolvedAction, "params");
                JsonItem paramItem = item.getItem(paramName);

                if (baseParamItem != null || paramName == null || paramName.length() == 0 || paramItem != null) {

                    JsonItem flatParams = MenuItemHelper.flattenParams(paramItem, baseParamItem);
                    String icon = getIcon(item, AppSettings.smallCoverSize);
                    int listType = getItemType(item, flatParams);

                    if ((nextWindow == null || nextWindow.length() == 0) && ("go".equals(resolvedAction) || "play-hold".equals(resolvedAction))) {

                        retval = MenuRequestBuilder.createBrowseAction(listType, sWindowText, icon, cmds, flatParams);
                        if ("go".equals(action) || "play-hold".equals(action)) {
                            if (isTrackOrPlayable(item, listType)) {
                                retval.putChild("play", MenuItemHelper.createActionItem(base, item, "play"));
                                retval.putChild("add", MenuItemHelper.createActionItem(base, item, "add"));
                                retval.putChild("add-hold", MenuItemHelper.createActionItem(base, item, "add-hold"));
                                retval.putChild("more", MenuItemHelper.createActionItem(base, item, "more"));
                            }
                        }
                    } else {
                        if ((nextWindow == null || nextWindow.length() == 0) && "more".equals(resolvedAction)) {
                            if (isTrackOrPlayable(item, listType)) {
                                try {
                                    flatParams.put("xmlBrowseInterimCM", 1);
                                } catch (Exception e) {
                                }
                            }
                            retval = MenuRequestBuilder.createBrowseAction(0, sWindowText, null, cmds, flatParams);
                        } else {
                            retval = MenuRequestBuilder.createAction(nextWindow, cmds, flatParams);
                            retval.setRefreshTarget(item.getString("onClick"));
                        }
                    }
                }
            }
        }

        return retval;
    }

    private static boolean isTrackOrPlayable(JsonItem item, int listType) {
        return isItemPlayStyle(item) || isPlayableContext(listType);
    }

    /**
     * The item's type wins over the params' type. Album and playlist map to 1; anything else or a
     * missing type maps to 0.
     */
    private static int getItemType(JsonItem item, JsonItem params) {
        return item != null && item.has("type") ? typeFromString(item.getString("type"))
                : params != null && params.has("type") ? typeFromString(params.getString("type"))
                : 0;
    }

    private static int typeFromString(String type) {
        if ("album".equals(type) || "playlist".equals(type)) {
            return 1;
        } else
            return 0;
    }

    /**
     * Action kinds from getActionType: absent, explicitly null, an object, or a non-empty string.
     */
    private static final int ACTION_TYPE_NO_ACTIONS = 0;
    private static final int ACTION_TYPE_NONE = 1;
    private static final int ACTION_TYPE_CONTEXT = 2;
    private static final int ACTION_TYPE_BROWSE = 3;

    /**
     * A key present with null gives NONE, an object gives CONTEXT, and a non-empty string gives
     * BROWSE. An absent key or a missing actions map gives NO_ACTIONS.
     */
    private static int getActionType(JsonItem item, String nativeCmd) {
        int defaultAction = ACTION_TYPE_NO_ACTIONS;
        if (item != null && nativeCmd != null) {
            JsonItem act = item.getItem("actions");
            if (act != null) {
                if (act.has(nativeCmd)) {
                    if (act.isNull(nativeCmd)) {
                        defaultAction = ACTION_TYPE_NONE;
                    } else if (act.getItem(nativeCmd) != null) {
                        defaultAction = ACTION_TYPE_CONTEXT;
                    } else if (act.getString(nativeCmd).length() > 0) {
                        defaultAction = ACTION_TYPE_BROWSE;
                    }
                }
            }
        }
        return defaultAction;
    }

    /**
     * True only when input._inputStyle is "time".
     */
    public static boolean isTimeInput(JsonItem item) {
        if (item != null && item.getItem("input") != null) {
            return "time".equals(item.getItem("input").getString("_inputStyle"));
        }
        return false;
    }

    /**
     * Missing or unparsable values give 0, because Integer.parseInt throws NumberFormatException
     * for null as well.
     */
    public static int getInt(JsonItem item, String... names) {
        String s = getString(item, names);
        int i = 0;
        try {
            i = Integer.parseInt(s);
        } catch (NumberFormatException ignored) {
        }
        return i;
    }

    public static long getLong(JsonItem json, String... names) {
        String s = getString(json, names);
        long retval = 0;
        try {
            retval = Long.parseLong(s);
        } catch (NumberFormatException ignored) {
        }
        return retval;
    }

    /**
     * All names but the last walk nested objects, so getString(item, "window", "text") reads
     * item.window.text. A missing step, a null item or empty names give null.
     */
    public static String getString(JsonItem json, String... names) {
        String s = null;
        if (json != null && names != null && names.length != 0) {
            JsonItem json2 = json;
            for (int i = 0; i < names.length - 1; i++) {
                json2 = json2.getItem(names[i]);
                if (json2 == null) {
                    return null;
                }
            }
            s = json2.getString(names[names.length - 1]);
        }
        return s;
    }
}
