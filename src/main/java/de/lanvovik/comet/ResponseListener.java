/*
 * Listener pair: onMessage receives messages, onResponse receives replies along with a success
 * flag.
 */
package de.lanvovik.comet;

import de.lanvovik.format.json.model.JsonItem;

/**
 * Handle response for a specific operation.
 */
public interface ResponseListener {

    public void onMessage(JsonItem message);
    
    public void onResponse(JsonItem response, boolean successful);
    
}
