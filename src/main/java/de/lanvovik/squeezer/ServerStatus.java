/*
 * Summary of a server's library counts, version, scan progress and connected players, built either
 * by streaming a Jackson parser over one status object or from a JsonItem. Both constructors keep
 * only connected players in the players list. Only the JsonItem path reads browseagelimit,
 * noGenreFilter and uuid and notes players that must register; the streaming path leaves these at
 * 100, false, null and false. The streaming constructor starts with nextToken, so the parser must
 * sit on the object's START_OBJECT. It prints and swallows any exception, keeping what it read so
 * far.
 */
package de.lanvovik.squeezer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.player.json.JsonValues;

import java.util.ArrayList;
import java.util.Iterator;

public final class ServerStatus {

    private int totalArtists = 0, totalAlbums = 0, totalSongs = 0, totalGenres = 0;
    /**
     * Starts as a Version object rather than null, so getVersion returns one even when the stream
     * has no version key.
     */
    private Version version = new Version();
    private boolean rescan, noGenreFilter = false, hasUnregisteredPlayer;
    private long lastScan;
    private String progressName = "", uuid;
    private ArrayList players = new ArrayList();
    /**
     * browseAgeLimit starts at 100, the same value optInt falls back to in the JsonItem
     * constructor when browseagelimit is missing.
     */
    private int progressDone, progressTotal, playerCount, snPlayerCount, otherPlayerCount, browseAgeLimit = 100;

    public ServerStatus(JsonParser reader) {
        try {
            String key;
            // The loop ends at JsonToken.END_OBJECT or when reader.nextToken() returns null. Keys not listed here
            // are handed to reader.skipChildren().
            while (reader.nextToken() != null && reader.getCurrentToken() != JsonToken.END_OBJECT) {
                key = reader.getCurrentName();
                reader.nextToken();
                // JsonValues.parseInt cuts the text at the first '.', so "1234.0" gives 1234, and
                // unreadable text gives 0.
                if ("info total albums".equals(key)) this.totalAlbums = JsonValues.parseInt(reader.getText());
                else if ("info total artists".equals(key)) this.totalArtists = JsonValues.parseInt(reader.getText());
                else if ("info total songs".equals(key)) this.totalSongs = JsonValues.parseInt(reader.getText());
                else if ("info total genres".equals(key)) this.totalGenres = JsonValues.parseInt(reader.getText());
                else if ("version".equals(key)) this.version = new Version(reader.getText());
                else if ("other player count".equals(key)) this.otherPlayerCount = JsonValues.parseInt(reader.getText());
                else if ("sn player count".equals(key)) this.snPlayerCount = JsonValues.parseInt(reader.getText());
                else if ("player count".equals(key)) this.playerCount = JsonValues.parseInt(reader.getText());
                else if ("rescan".equals(key)) this.rescan = JsonValues.parseBoolean(reader.getText());
                else if ("lastscan".equals(key)) this.lastScan = JsonValues.parseInt(reader.getText());
                else if ("progressname".equals(key)) this.progressName = reader.getText();
                else if ("progressdone".equals(key)) this.progressDone = JsonValues.parseInt(reader.getText());
                else if ("progresstotal".equals(key)) this.progressTotal = JsonValues.parseInt(reader.getText());
                else if ("players_loop".equals(key)) {
                    // Only elements that are JsonToken.START_OBJECT become Players. skipArray then runs to
                    // the JsonToken.END_ARRAY that closes this array.
                    if (reader.getCurrentToken() == JsonToken.START_ARRAY) {
                        // Each Player constructor returns on its END_OBJECT, so nextToken moves to
                        // the next element, and the loop stops at the first token that is not
                        // START_OBJECT. After the last object that token is END_ARRAY, where
                        // skipArray stops at once. After a non-object element, skipArray walks to
                        // the closing END_ARRAY, and later elements are not read as Players.
                        while (reader.nextToken() == JsonToken.START_OBJECT)
                            players.add(new Player(reader));
                        JsonValues.skipArray(reader);
                    }
                    // Unverbundene Player entfernen
                    Iterator iter = players.iterator();
                    while (iter.hasNext()) {
                        // Removing through the iterator keeps the traversal valid; calling
                        // players.remove inside this loop would throw
                        // ConcurrentModificationException.
                        if (!((Player) iter.next()).isConnected()) iter.remove();
                    }
                } else reader.skipChildren();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ServerStatus(JsonItem json) {
        totalAlbums = json.getInt("info total albums");
        totalArtists = json.getInt("info total artists");
        totalSongs = json.getInt("info total songs");
        totalGenres = json.getInt("info total genres");
        version = new Version(json.getString("version"));
        otherPlayerCount = json.getInt("other player count");
        snPlayerCount = json.getInt("sn player count");
        playerCount = json.getInt("player count");
        rescan = json.getInt("rescan") > 0;
        lastScan = json.getLong("lastscan");
        progressName = json.getString("progressname");
        progressDone = json.getInt("progressdone");
        progressTotal = json.getInt("progresstotal");
        browseAgeLimit = json.optInt("browseagelimit", 100);
        noGenreFilter = json.getInt("noGenreFilter") > 0;
        uuid = json.getString("uuid");

        JsonArray players_loop = json.getArray("players_loop");
        if (players_loop != null) {
            for (int i = 0; i < players_loop.size(); i++) {
                JsonItem item = players_loop.getItem(i);
                if (item != null) {
                    Player player = new Player(item);
                    // A player that must register is never added, even if connected; it only sets
                    // the flag. For example, the items (must register), (connected), (not
                    // connected) give one player and hasUnregisteredPlayer true.
                    if (player.mustRegister()) hasUnregisteredPlayer = true;
                    else if (player.isConnected()) players.add(player);
                }
            }
        }
    }

    public final int getTotalArtists() {
        return totalArtists;
    }

    public final int getTotalAlbums() {
        return totalAlbums;
    }

    public final int getTotalSongs() {
        return totalSongs;
    }

    public final int getTotalGenres() {
        return totalGenres;
    }

    public final Version getVersion() {
        return version;
    }

    public final boolean isRescan() {
        return rescan;
    }

    /**
     * Returns the list itself, so changes made by the caller show in this object.
     */
    public final ArrayList getPlayers() {
        return players;
    }

    public final int getBrowseAgeLimit() {
        return browseAgeLimit;
    }

    public final boolean isNoGenreFilter() {
        return noGenreFilter;
    }

    public final boolean hasUnregisteredPlayer() {
        return hasUnregisteredPlayer;
    }

    public final String getUuid() {
        return uuid;
    }
}
