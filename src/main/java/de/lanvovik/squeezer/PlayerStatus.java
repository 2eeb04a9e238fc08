/*
 * Snapshot of one player's playback state, built from a JsonItem whose keys the constructor copies
 * into fields; the getters return them unchanged. Integer flags become booleans with > 0. The mode
 * text becomes 0, 1, 2 or -1 through JsonValues.parsePlaybackMode. The current song is built only
 * from a playlist_loop array that holds exactly one item.
 */
package de.lanvovik.squeezer;

import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.player.json.JsonValues;

import java.util.ArrayList;

public final class PlayerStatus {

    private String playerId = "", playerName = "", playerIp = "", currentTitle, syncSlaves, syncMaster,
            playlistId = "", playlistName = "";
    private boolean power = true, remote, canSeek, connected, needsUpgrade, isUpgrading;
    private int mode, sleep, willSleepIn, mixerVolume, playlistRepeat, playlistShuffle,
            playlistTracks, playlistCurIndex;
    private double time, rate, duration;
    private long playlistTimestamp;
    private Song track;
    private ArrayList playlists = new ArrayList();

    public PlayerStatus(String playerId, JsonItem json) {
        // The id is the caller's argument; the JSON is not read for it.
        this.playerId = playerId;
        playerName = json.getString("player_name");
        playerIp = json.getString("player_ip");
        connected = json.getInt("player_connected") > 0;
        needsUpgrade = json.getInt("player_needs_upgrade") > 0;
        isUpgrading = json.getInt("player_is_upgrading") > 0;
        // optInt with default 1 makes a missing power key read as on, in line with the field's
        // initial true.
        power = json.optInt("power", 1) > 0;
        // The comparison ignores case, so "Pause" gives 1 and an unknown value such as "" gives
        // -1.
        mode = JsonValues.parsePlaybackMode(json.getString("mode"));
        remote = json.getInt("remote") > 0;
        currentTitle = json.getString("current_title");
        time = json.getDouble("time");
        rate = json.getDouble("rate");
        duration = json.getDouble("duration");
        sleep = json.getInt("sleep");
        willSleepIn = json.getInt("will_sleep_in");
        syncMaster = json.getString("sync_master");
        syncSlaves = json.getString("sync_slaves");
        // These keys are spelled with spaces ("mixer volume", "playlist repeat", "playlist
        // shuffle") while most others use underscores, so the exact spelling must be kept when
        // changing them.
        mixerVolume = json.getInt("mixer volume");
        playlistRepeat = json.getInt("playlist repeat");
        playlistShuffle = json.getInt("playlist shuffle");
        playlistId = json.getString("playlist_id");
        playlistName = json.getString("playlist_name");
        playlistTimestamp = json.getLong("playlist_timestamp");
        playlistTracks = json.getInt("playlist_tracks");
        playlistCurIndex = json.getInt("playlist_cur_index");
        canSeek = json.getInt("can_seek") > 0;

        JsonArray playlist_loop = json.getArray("playlist_loop");
        // With no array, an empty array or more than one item, track stays null and getTrack
        // returns null; for example, size 2 leaves no song.
        if (playlist_loop != null && playlist_loop.size() == 1) {
            JsonItem item = playlist_loop.getItem(0);
            if (item != null) track = new Song(item);
        }
    }

    public final double getTime() {
        return time;
    }

    public final double getDuration() {
        return duration;
    }

    public final String getPlayerName() {
        return playerName;
    }

    public final boolean isConnected() {
        return connected;
    }

    public final boolean isPower() {
        return power;
    }

    public final int getMode() {
        return mode;
    }

    public final boolean isRemote() {
        return remote;
    }

    public final String getCurrentTitle() {
        return currentTitle;
    }

    public final double getRate() {
        return rate;
    }

    public final int getSleep() {
        return sleep;
    }

    public final int getWillSleepIn() {
        return willSleepIn;
    }

    public final String getSyncMaster() {
        return syncMaster;
    }

    public final int getMixerVolume() {
        return mixerVolume;
    }

    public final int getPlaylistRepeat() {
        return playlistRepeat;
    }

    public final int getPlaylistShuffle() {
        return playlistShuffle;
    }

    public final long getPlaylistTimestamp() {
        return playlistTimestamp;
    }

    public final int getPlaylistTracks() {
        return playlistTracks;
    }

    public final int getPlaylistCurIndex() {
        return playlistCurIndex;
    }

    public final boolean canSeek() {
        return canSeek;
    }

    public final Song getTrack() {
        return track;
    }

    public final String getSyncSlaves() {
        return syncSlaves;
    }
}
