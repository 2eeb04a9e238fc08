/*
 * Menu entry of kind 4 that keeps the server JSON item it was created with, returned unchanged by
 * getData.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import de.lanvovik.format.json.model.JsonItem;

public final class DataMenuItem extends MenuItem2 {

    private JsonItem data;

    public DataMenuItem(String text, JsonItem data) {
        super(4, text);
        this.data = data;
    }

    public final JsonItem getData() {
        return data;
    }
}
