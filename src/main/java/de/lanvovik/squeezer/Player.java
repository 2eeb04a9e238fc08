/*
 * Holds one player's details, filled either from a Jackson token stream or from a JsonItem; the
 * getters only return the fields. The JsonParser constructor starts with nextToken, so the parser
 * must sit on the player's START_OBJECT. It stops on the matching END_OBJECT and leaves that token
 * current, so a caller walking an array can step to the next element. It prints and swallows any
 * exception, keeping the fields set so far.
 */
package de.lanvovik.squeezer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.player.json.JsonValues;

public final class Player {

    private String playerId = "", name = "", model = "", displayType = "", uuid = "", ip = "";
    /**
     * These two flags start as true, so a stream without the key and a JsonItem without it (optInt
     * default 1) give the same result.
     */
    private boolean power = false, canPowerOff = true, digitalVolumeControl = true;
    private boolean connected = false, isPlayer = false, mustRegister = false;

    public Player(JsonParser in) {
        try {
            String key;
            while (in.nextToken() != null && in.getCurrentToken() != JsonToken.END_OBJECT) {
                key = in.getCurrentName();
                // Moves from the field name to its value. skipChildren passes over any object or
                // array value whole, so the next nextToken lands on the next field name.
                in.nextToken();
                if ("playerid".equals(key)) playerId = in.getText();
                else if ("name".equals(key)) name = in.getText();
                else if ("model".equals(key)) model = in.getText();
                else if ("canpoweroff".equals(key)) canPowerOff = JsonValues.parseBoolean(in.getText());
                else if ("connected".equals(key)) connected = JsonValues.parseBoolean(in.getText());
                else if ("displaytype".equals(key)) displayType = in.getText();
                else if ("uuid".equals(key)) uuid = in.getText();
                else if ("isplayer".equals(key)) isPlayer = JsonValues.parseBoolean(in.getText());
                else if ("digitalVolumeControl".equals(key)) this.digitalVolumeControl = JsonValues.parseBoolean(in.getText());
                else if ("power".equals(key)) power = JsonValues.parseBoolean(in.getText());
                else if ("ip".equals(key)) this.ip = in.getText();
                else in.skipChildren();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Player(JsonItem json) {
        playerId = json.getString("playerid");
        name = json.getString("name");
        model = json.getString("model");
        canPowerOff = json.optInt("canpoweroff", 1) > 0;
        connected = json.getInt("connected") > 0;
        displayType = json.getString("displaytype");
        uuid = json.getString("uuid");
        isPlayer = json.getInt("isplayer") > 0;
        power = json.getInt("power") > 0;
        digitalVolumeControl = json.optInt("digitalVolumeControl", 1) > 0;
        ip = json.getString("ip");
        // Only this constructor sets mustRegister; a Player read from the stream always reports
        // false.
        mustRegister = json.getInt("must_register") > 0;
    }

    public final String getPlayerId() {
        return playerId;
    }

    public final String getName() {
        return name;
    }

    public final String getModel() {
        return model;
    }

    public final boolean canPowerOff() {
        return canPowerOff;
    }

    public final boolean isConnected() {
        return connected;
    }

    public final boolean isPower() {
        return power;
    }

    public final boolean hasDigitalVolumeControl() {
        return digitalVolumeControl;
    }

    @Override
    public final String toString() {
        return "Player: name=" + name + ", model=" + model + ", id=" + playerId + ", ip=" + ip;
    }

    public final boolean mustRegister() {
        return mustRegister;
    }
}
