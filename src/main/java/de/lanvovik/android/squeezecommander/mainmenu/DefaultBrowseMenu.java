/*
 * Browse menu adapter that hands its handler, loader, listener and root node to MenuAdapterBase
 * and then calls addOptionalItems with both flags true.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.os.Handler;

import de.lanvovik.android.squeezecommander.loader.AbstractLoader;
import de.lanvovik.android.squeezecommander.loader.LoadListener;

public final class DefaultBrowseMenu extends MenuAdapterBase {

    public DefaultBrowseMenu(Handler handler, AbstractLoader loader, LoadListener loadListener, MenuItem2 rootNode) {
        super(handler, loader, loadListener, rootNode);
        addOptionalItems(true, true);
    }
}
