package de.lanvovik.squeezer;

import a.a.a.g;
import a.a.a.k;
import de.lanvovik.common.data.json.JsonArray;
import de.lanvovik.common.data.json.JsonItem;
import de.lanvovik.player.json.JsonValues;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Server-wide status, built either from a streamed reader or from a JsonItem. Only the JsonItem
 * path reads browseagelimit, noGenreFilter, uuid and must_register. Objects built from a reader
 * keep browseAgeLimit 100, noGenreFilter false, uuid null and hasUnregisteredPlayer false.
 */
public final class ServerStatus {

    private int totalArtists = 0, totalAlbums = 0, totalSongs = 0, totalGenres = 0;
    private Version version = new Version();
    private boolean rescan, noGenreFilter = false, hasUnregisteredPlayer;
    private long lastScan;
    private String progressName = "", uuid;
    private ArrayList players = new ArrayList();
    /**
     * browseAgeLimit starts at 100 because the reader constructor never reads that key.
     */
    private int progressDone, progressTotal, playerCount, snPlayerCount, otherPlayerCount, browseAgeLimit = 100;

    public ServerStatus(g reader) {
        try {
            String key;
            // The loop ends at k.END_OBJECT or when reader.e() returns null. Keys not listed here
            // are handed to reader.f().
            while (reader.e() != null && reader.l() != k.END_OBJECT) {
                key = reader.g();
                reader.e();
                // Numbers go through JsonValues.parseInt, so "12.7" gives 12 and unparsable text
                // gives 0 rather than an error.
                if ("info total albums".equals(key)) this.totalAlbums = JsonValues.parseInt(reader.i());
                else if ("info total artists".equals(key)) this.totalArtists = JsonValues.parseInt(reader.i());
                else if ("info total songs".equals(key)) this.totalSongs = JsonValues.parseInt(reader.i());
                else if ("info total genres".equals(key)) this.totalGenres = JsonValues.parseInt(reader.i());
                else if ("version".equals(key)) this.version = new Version(reader.i());
                else if ("other player count".equals(key)) this.otherPlayerCount = JsonValues.parseInt(reader.i());
                else if ("sn player count".equals(key)) this.snPlayerCount = JsonValues.parseInt(reader.i());
                else if ("player count".equals(key)) this.playerCount = JsonValues.parseInt(reader.i());
                else if ("rescan".equals(key)) this.rescan = JsonValues.parseBoolean(reader.i());
                else if ("lastscan".equals(key)) this.lastScan = JsonValues.parseInt(reader.i());
                else if ("progressname".equals(key)) this.progressName = reader.i();
                else if ("progressdone".equals(key)) this.progressDone = JsonValues.parseInt(reader.i());
                else if ("progresstotal".equals(key)) this.progressTotal = JsonValues.parseInt(reader.i());
                else if ("players_loop".equals(key)) {
                    // Only elements that are k.START_OBJECT become Players. skipArray then runs to
                    // the k.END_ARRAY that closes this array.
                    if (reader.l() == k.START_ARRAY) {
                        while (reader.e() == k.START_OBJECT)
                            players.add(new Player(reader));
                        JsonValues.skipArray(reader);
                    }
                    // Unverbundene Player entfernen
                    Iterator iter = players.iterator();
                    // This filter runs even when the value was not an array, and it covers every
                    // entry in players.
                    while (iter.hasNext()) {
                        if (!((Player) iter.next()).isConnected()) iter.remove();
                    }
                } else reader.f();
            }
        } catch (Exception e) {
            // On any exception the object is still built. Fields read so far are kept and the rest
            // keep their defaults.
            e.printStackTrace();
        }
    }

    /**
     * Flags read here count as true only when the integer is above zero.
     */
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
        // browseagelimit is optional and falls back to 100, the same as the field default.
        browseAgeLimit = json.optInt("browseagelimit", 100);
        noGenreFilter = json.getInt("noGenreFilter") > 0;
        uuid = json.getString("uuid");

        JsonArray players_loop = json.getArray("players_loop");
        // A missing players_loop leaves players empty. Null entries are skipped.
        if (players_loop != null) {
            for (int i = 0; i < players_loop.size(); i++) {
                JsonItem item = players_loop.getItem(i);
                if (item != null) {
                    Player player = new Player(item);
                    // A player that must register is never added to players, even when connected;
                    // it only sets hasUnregisteredPlayer.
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
     * Returns the internal list itself, so changes made by the caller show up in this object.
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
