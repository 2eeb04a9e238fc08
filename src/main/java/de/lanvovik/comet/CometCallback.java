package de.lanvovik.comet;

import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

/** Callback used to handle operations for the Comet client. */
public interface CometCallback {

    /** Called on disconnect. */
    public void onDisconnect();

    /** Called on packets holding a JSON object. */
    public void onPacket(int position, int total, JsonItem message);

    /** Called on packets holding a JSON array. */
    public void onPacket(int position, int total, JsonArray message);

}
