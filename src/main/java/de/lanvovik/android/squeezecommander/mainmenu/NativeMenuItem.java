/*
 * Menu node of kind 1 for a single server command whose parameters may carry a search term. The
 * term comes from the first search: parameter at construction and is replaced through setFilter;
 * getParams rebuilds the parameter list so only the current term is sent. isPlainBrowse tells
 * whether the node is an unfiltered browse of albums, artists, genres, new music or artflow.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.util.Log;

import de.lanvovik.android.squeezecommander.loader.FilterableLoader;
import de.lanvovik.common.ArrayUtils;

public final class NativeMenuItem extends MenuItem2 implements FilterableLoader {

    private String itemName;
    private String itemValue;

    private String searchTerm;

    public NativeMenuItem(String labelId, String command, String[] params) {
        this(labelId, command, 0, null, params);
    }

    public NativeMenuItem(String labelId, String command, int iconResId, String iconId, String[] params) {
        super(1, labelId, null, iconResId, iconId, new String[] { command }, params);

        // Only the first search: parameter is read; its text minus every search: occurrence
        // becomes the term.
        if (params != null) {
            for (String param : params) {
                if (param != null && param.startsWith("search:")) {
                    param = param.replace("search:", "");
                    Log.d("MenuActionNative", "Found SEARCH in params: " + param);
                    this.searchTerm = param;
                    return;
                }
            }
        }
    }

    /**
     * Null unless exactly one command is set.
     */
    public final String getCommandName() {
        String[] cmds = getCommands();
        return cmds != null && cmds.length == 1 ? cmds[0] : null;
    }

    /**
     * A non-empty search term means not plain. albums counts as plain with no params or only
     * sort:album; artflow, newmusic, artists and genres count only with no params.
     */
    public final boolean isPlainBrowse() {
        if (searchTerm != null && searchTerm.length() > 0) {
            return false;
        }

        String cmd = getCommandName();
        String[] params = getParams();

        if ("albums".equals(cmd)) {
            return
                params == null || params.length == 0 ||
                params.length == 1 && "sort:album".equals(params[0]);
        } else if ("artflow".equals(cmd) || "newmusic".equals(cmd) || "artists".equals(cmd) || "genres".equals(cmd)) {
            return
                params == null || params.length == 0;
        }

        return false;
    }

    public final void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public final String getItemName() {
        return itemName;
    }

    public final void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public final String getItemValue() {
        return itemValue;
    }

    /**
     * Never null: an unset term reads as empty.
     */
    public final String getSearchTerm() {
        return searchTerm == null ? "" : searchTerm;
    }

    @Override
    public final void setFilter(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    /**
     * Search entries in the base params are excluded and the current term is appended if
     * non-empty. For example, params sort:album and search:foo become sort:album and search:bar
     * after setFilter("bar").
     */
    @Override
    public final String[] getParams() {
        String[] ret = MenuRequestBuilder.excludeParams(super.getParams(), new String[] { "search:" });
        return searchTerm == null || searchTerm.length() <= 0 ? ret : ArrayUtils.concat(ret, new String[] { "search:" + searchTerm });
    }
}
