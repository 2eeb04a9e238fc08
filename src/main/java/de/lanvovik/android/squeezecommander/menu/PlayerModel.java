/*
 * Client-side model of one player on a music server. It holds the player's identity, power,
 * playback, playlist, volume and sync-group state, merges server reports into that state and sends
 * player commands over the server's comet connection. The constructor seeds the state from a
 * Player and restores volume and sync fields from stored settings. applySettings and applyStatus
 * compare incoming values with the held ones, update only what differs, then raise refresh and
 * load notifications on SqueezeCommander. applyStatus also rewrites the sync fields of other
 * PlayerModel objects found through the ServerModel, so sync state is shared across models.
 * handleMenuAction grows or prunes a menu tree that starts from a root node.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.os.SystemClock;
import android.util.Log;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.PlayerUtil;
import de.lanvovik.comet.CometClient;
import de.lanvovik.comet.CometListener;
import de.lanvovik.comet.CometRequest;
import de.lanvovik.comet.PlayerRequest;
import de.lanvovik.comet.ResponseListener;
import de.lanvovik.common.NetworkUtils;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.squeezer.Player;
import de.lanvovik.squeezer.PlayerStatus;
import de.lanvovik.squeezer.Song;

import java.util.ArrayList;
import java.util.Iterator;

public final class PlayerModel implements CometListener {
    /**
     * Parallel to MODEL_ICONS: entry i here selects icon i there, and entry 0 is the fallback used
     * by getIconResIdFor, so both arrays must keep the same length and order.
     */
    private final static String[] MODEL_NAMES = new String[] {
        "default",
        "baby",
        "boom",
        "controller",
        "fab4",
        "ipeng",
        "receiver",
        "slimp3",
        "softsqueeze",
        "squeezebox2",
        "squeezebox3",
        "squeezebox",
        "squeezeplay",
        "squeezeslave",
        "transporter",
    };

    /**
     * Icon resources in the same order as MODEL_NAMES; index 0 is used for any unrecognised model.
     */
    private final static int[] MODEL_ICONS = new int[] {
        R.drawable.imgbutton_power_default,
        R.drawable.imgbutton_power_baby,
        R.drawable.imgbutton_power_boom,
        R.drawable.imgbutton_power_controller,
        R.drawable.imgbutton_power_fab4,
        R.drawable.imgbutton_power_ipeng,
        R.drawable.imgbutton_power_receiver,
        R.drawable.imgbutton_power_slimp3,
        R.drawable.imgbutton_power_softsqueeze,
        R.drawable.imgbutton_power_squeezebox2,
        R.drawable.imgbutton_power_squeezebox3,
        R.drawable.imgbutton_power_squeezebox,
        R.drawable.imgbutton_power_squeezeplay,
        R.drawable.imgbutton_power_squeezeslave,
        R.drawable.imgbutton_power_transporter
    };
    
    /**
     * poweredOn and power are both assigned from the same isPower value in the constructor,
     * applySettings and applyStatus; only the notifications their change checks raise differ.
     */
    private boolean poweredOn = false;
    private boolean connected = true;
    private boolean power = false;
    boolean digitalVolumeControl = true;

    private int iconResId;
    private int volume;
    private int playlistRepeat;
    private int playlistShuffle;
    private long playlistTimestamp;
    private int playlistTracks;
    private int playlistCurIndex;
    private boolean canSeek;
    private int trackIndex;
    private String trackTitle;
    private Song currentTrack;

    /**
     * Server this player belongs to; used to reach the comet client, to look up sibling players
     * during sync updates, and for the host and key.
     */
    ServerModel connection;
    private MenuNode menu;

    /**
     * Each listener wraps this model; unsubscribe() passes these exact instances to removeHandler.
     */
    ResponseListener playerStatusListener;
    ResponseListener volumeListener;
    ResponseListener menuStatusListener;

    String playerId = "";
    private String name = "";
    private String host = "";
    
    private String currentTitle = "";

    /**
     * Cache of member player ids split from syncGroupIds; rebuilt by getSyncMembers whenever
     * membersDirty is set.
     */
    private ArrayList syncMembers = new ArrayList();
    /**
     * Set by the constructor, setSyncGroupIds and applyStatus to request a rebuild of syncMembers.
     */
    private boolean membersDirty = false;

    boolean subscribed = false;
    int version = 1;
    /**
     * elapsedRealtime of the last sendVolume; applyStatus ignores server volume for 1500 ms after
     * it.
     */
    private long lastCommandTime = 0;
    /**
     * elapsedRealtime of the most recent applyStatus call, whether or not anything changed.
     */
    private long lastStatusTime = 0;

    private int mode;
    private boolean remote;
    private double time;
    private double rate;
    private double duration;
    private int sleepTimer;
    private int willSleepIn;
    /**
     * Id of the player this one follows; null, empty or equal to playerId means this player is its
     * own master (see isSyncMaster).
     */
    private String syncMaster;
    /**
     * Comma-separated ids of the players that follow this one, e.g. "b,c"; null or empty when
     * there are none.
     */
    private String syncGroupIds;
    /**
     * False until the first applyStatus, which uses it to force one notifyLoadEnd.
     */
    private boolean initialized = false;

    /**
     * Set by markVolumeChanged; forces one notifyRefresh on the next applyStatus if this is the
     * current player, then cleared there.
     */
    private boolean pendingAction = false;

    /**
     * Builds an empty root menu and the three listeners, copies identity and power fields from the
     * Player, then restores volume and sync fields from settings. The settings calls receive this,
     * so they come after playerId and the other fields are assigned.
     */
    public PlayerModel(ServerModel connection, Player player) {
        super();

        menu = MenuNode.createRootMenu();

        playerStatusListener = new PlayerStatusListener(this);
        volumeListener = new VolumeListener(this);
        menuStatusListener = new MenuStatusListener(this);

        this.connection = connection;
        this.playerId = player.getPlayerId();

        this.name = player.getName();
        // host receives the player's model string, not a network address; it is what
        // getIconResIdFor matches against MODEL_NAMES.
        this.host = player.getModel();
        this.connected = player.isConnected();
        this.poweredOn = player.isPower();
        this.power = player.isPower();
        this.digitalVolumeControl = player.hasDigitalVolumeControl();
        
        this.iconResId = getIconResIdFor(host);
        this.volume = SqueezeCommander.getSettings().getStoredVolume(this);
        this.syncGroupIds = SqueezeCommander.getSettings().getStoredSyncGroupIds(this);
        this.syncMaster = SqueezeCommander.getSettings().getStoredSyncMaster(this);
        membersDirty = true;
    }

    public final String getPlayerId() {
        return playerId;
    }

    public final String getName() {
        return name;
    }

    public final String getHost() {
        return host;
    }

    public final boolean getConnected() {
        return connected;
    }
    
    public final boolean isPoweredOn() {
        return poweredOn;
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

    public final double getTime() {
        return time;
    }

    public final double getDuration() {
        return duration;
    }

    public final int getSleepTimer() {
        return sleepTimer;
    }

    public final String getSyncMaster() {
        return syncMaster;
    }

    public final int getVolume() {
        return volume;
    }

    /**
     * Limits the stored volume to 0..100 without changing it, e.g. 130 gives 100 and -5 gives 0.
     */
    public final int getClampedVolume() {
        return Math.max(0, Math.min(100, volume));
    }

    /**
     * Persists the new value through the app settings at once, so the constructor can restore it
     * next time.
     */
    public final void setVolume(int volume) {
        this.volume = volume;
        SqueezeCommander.getSettings().storeVolume(this);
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

    /**
     * Local change only; the next applyStatus overwrites it whenever the server reports a
     * different index.
     */
    public final void setPlaylistCurIndex(int playlistCurIndex) {
        this.playlistCurIndex = playlistCurIndex;
    }

    public final int getPlaylistCurIndex() {
        return playlistCurIndex;
    }

    public final int getVersion() {
        return version;
    }

    public final boolean getInitialized() {
        return initialized;
    }

    /**
     * Persists the master id so the constructor restores it.
     */
    private void setSyncMaster(String syncMaster) {
        this.syncMaster = syncMaster;
        SqueezeCommander.getSettings().storeSyncMaster(this);
    }

    public final String getSyncGroupIds() {
        return syncGroupIds;
    }

    /**
     * Accepts null to clear the group; marks the member cache dirty and persists the value.
     */
    private void setSyncGroupIds(String syncGroupIds) {
        this.syncGroupIds = syncGroupIds;
        membersDirty = true;
        SqueezeCommander.getSettings().storeSyncGroupIds(this);
    }

    public final boolean getSubscribed() {
        return subscribed;
    }

    /**
     * Compares each field with the Player and copies it only if it differs. Any change requests a
     * refresh, but only when this is the current player; a change in name, connection, power or
     * volume control also triggers notifyLoadStart for every player.
     */
    public final void applySettings(Player player) {
        boolean updateService = false;
        boolean updateUi = false;

        if (!NetworkUtils.equalsNullSafe(this.name, player.getName())) {
            this.name = player.getName();
            updateService = true;
            updateUi = true;
        }

        if (this.connected != player.isConnected()) {
            this.connected = player.isConnected();
            updateService = true;
            updateUi = true;
        }

        if (this.poweredOn != player.isPower()) {
            this.poweredOn = player.isPower();
            updateService = true;
        }

        if (this.power != player.isPower()) {
            this.power = player.isPower();
            updateService = true;
            updateUi = true;
        }

        if (this.digitalVolumeControl != player.hasDigitalVolumeControl()) {
            this.digitalVolumeControl = player.hasDigitalVolumeControl();
            updateService = true;
            updateUi = true;
        }

        // Refresh goes out only for the player currently selected in SqueezeCommander.
        if (updateService && SqueezeCommander.getCurrentPlayerEntry() != null && SqueezeCommander.getCurrentPlayerEntry().hasPlayerId(this.playerId)) {
            SqueezeCommander.notifyRefresh();
        }

        if (updateUi) {
            SqueezeCommander.notifyLoadStart();
        }
    }

    /**
     * Merges a status report. Plain fields are copied when they differ, setting updateService
     * (refresh for the current player) and, for user-visible ones, notifyService (load start). The
     * sync block then reconciles this player's group with the reported master and slaves, editing
     * other PlayerModel objects as needed. Volume is adopted only under the rules below. The three
     * notifications are sent at the end.
     */
    public final void applyStatus(PlayerStatus playerStatus) {
        boolean updateService = false;
        boolean notifyService = false;
        boolean listChanged = false;

        // Stamped before any comparison, so even a status that changes nothing updates
        // getLastStatusTime.
        lastStatusTime = SystemClock.elapsedRealtime();

        // The first status always counts as a list change, so notifyLoadEnd fires once after the
        // model first gets real data.
        if (!initialized) {
            listChanged = true;

            initialized = true;
        }

        if (!NetworkUtils.equalsNullSafe(currentTitle, playerStatus.getCurrentTitle())) {
            currentTitle = playerStatus.getCurrentTitle();
            
            updateService = true;
            notifyService = true;
        }

        if (!NetworkUtils.equalsNullSafe(this.name, playerStatus.getPlayerName())) {
            this.name = playerStatus.getPlayerName();
            updateService = true;
            notifyService = true;
        }

        if (canSeek != playerStatus.canSeek()) {
            canSeek = playerStatus.canSeek();

            updateService = true;
        }

        if (poweredOn != playerStatus.isPower()) {
            poweredOn = playerStatus.isPower();

            updateService = true;
        }

        if (this.power != playerStatus.isPower()) {
            this.power = playerStatus.isPower();
            updateService = true;
            notifyService = true;
        }

        if (mode != playerStatus.getMode()) {
            mode = playerStatus.getMode();

            updateService = true;
            notifyService = true;

        }

        // Remote and the timing fields below only request a refresh; they do not trigger
        // notifyLoadStart.
        if (remote != playerStatus.isRemote()) {
            updateService = true;

            remote = playerStatus.isRemote();
        }

        if (!NetworkUtils.equalsNullSafe(currentTitle, playerStatus.getCurrentTitle())) {
            currentTitle = playerStatus.getCurrentTitle();
            
            updateService = true;
            notifyService = true;
        }

        // A moving playback position alone is enough to request a refresh of the current player.
        if (time != playerStatus.getTime()) {
            updateService = true;

            time = playerStatus.getTime();
        }

        if (rate != playerStatus.getRate()) {
            updateService = true;

            rate = playerStatus.getRate();
        }

        if (duration != playerStatus.getDuration()) {
            updateService = true;

            duration = playerStatus.getDuration();
        }

        if (sleepTimer != playerStatus.getSleep()) {
            updateService = true;
            
            sleepTimer = playerStatus.getSleep();
        }

        if (willSleepIn != playerStatus.getWillSleepIn()) {
            willSleepIn = playerStatus.getWillSleepIn();

            updateService = true;
            notifyService = true;
        }

        boolean syncConfigChanged = false;

        String tempSyncMaster = playerStatus.getSyncMaster();
        String tempSyncGroupIds = playerStatus.getSyncSlaves();
        String oldSyncGroupIds = syncGroupIds;

        // No reported master means the player stands alone, so it is treated as its own master,
        // e.g. player "a" with no master gives tempSyncMaster "a".
        if (tempSyncMaster == null || tempSyncMaster.length() == 0) {
            tempSyncMaster = this.playerId;
        }
        // Both lookups happen before any sync field is rewritten, so oldMaster reflects the stored
        // master and can be compared with newMaster at the end.
        PlayerModel newMaster = this.connection.findPlayer(tempSyncMaster);

        PlayerModel oldMaster = this.connection.findPlayer(this.syncMaster);

        // Dissolution check runs only if this player led a non-empty group before this status.
        boolean wasMaster = this.isSyncMaster();
        boolean wereMembers = syncGroupIds != null && syncGroupIds.length() > 0;
        if (!wasMaster || !wereMembers) {
        } else {
            // A string made only of commas, such as ",", splits to zero elements, which is why the
            // count can be 0.
            String[] arrayOfSiblings = syncGroupIds.split(",");
            int siblingCount = arrayOfSiblings.length;
            if (siblingCount <= 0) {
            } else {
                // Stays true when the status lists no slaves, or when none of the old ids appears
                // among them; e.g. old "b,c" and new "c,d" share "c", so the group survives.
                boolean allOldMembersGone = true;

                if (tempSyncGroupIds != null && tempSyncGroupIds.length() > 0) {
                    String[] newMemberIds = tempSyncGroupIds.split(",");

                    for (String oldMemberId : arrayOfSiblings) {
                        for (String newMemberId : newMemberIds) {
                            if (oldMemberId.equals(newMemberId)) {
                                allOldMembersGone = false;
                                break;
                            }
                        }

                        if (!allOldMembersGone) {
                            break;
                        }
                    }
                }
                // The old group no longer exists: its first member becomes the master of the rest
                if (allOldMembersGone) {
                    syncConfigChanged = true;

                    // The first old member is promoted. With old group "b,c,d", each of b, c and d
                    // that still follows this player is pointed at "b" with its group cleared;
                    // then b's group becomes "c,d". This runs after the loop because the loop also
                    // clears b's own group.
                    String newMasterHost = arrayOfSiblings[0];
                    PlayerModel newMasterPlayer = this.connection.findPlayer(newMasterHost);
                    // If the first old member is unknown nobody is reassigned, though the change
                    // flag is already set.
                    if (newMasterPlayer != null) {
                        for (int si = 0; si < siblingCount; si++) {
                            String siblingHost = arrayOfSiblings[si];

                            PlayerModel sibling = this.connection.findPlayer(siblingHost);
                            if (sibling != null) {
                                if (!this.playerId.equals(sibling.syncMaster)) {
                                } else {
                                    sibling.setSyncMaster(newMasterHost);
                                    sibling.setSyncGroupIds(null);
                                }
                            }
                        }

                        // The anchored pattern strips the leading id and one comma, e.g. "b,c,d"
                        // with b gives "c,d".
                        newMasterPlayer.setSyncGroupIds(syncGroupIds.replaceFirst("^" + newMasterHost + ",?", ""));
                    }
                }
            }
        }

        // Writes the reported master and slave list onto the master's model; when the player
        // stands alone, that model is this one.
        if (newMaster != null) {
            if (!NetworkUtils.equalsNullSafe(newMaster.syncMaster, tempSyncMaster)) {
                syncConfigChanged = true;
                newMaster.setSyncMaster(tempSyncMaster);
            }

            if (!NetworkUtils.equalsNullSafe(newMaster.syncGroupIds, tempSyncGroupIds)) {
                syncConfigChanged = true;
                newMaster.setSyncGroupIds(tempSyncGroupIds);
            }
        }

        // Each reported slave is brought into line. If it still leads a group of its own, that
        // group is handed to its first member. If it followed a different master, it is removed
        // from that master's list and repointed.
        if (tempSyncGroupIds != null && tempSyncGroupIds.length() > 0) {
            String[] arrayOfMembers = tempSyncGroupIds.split(",");
            for (String memberId : arrayOfMembers) {
                PlayerModel member = this.connection.findPlayer(memberId);
                if (member == null) {
                } else {
                    // A member with no master of its own counts as a master here, so any listed
                    // slave not yet recorded as following someone marks the sync config as
                    // changed.
                    if (!member.isSyncMaster()) {
                    } else {
                        syncConfigChanged = true;

                        String memberGroupIds = member.syncGroupIds;
                        // Skipped when the member's group is empty or already mentions this player
                        // or the new master; these are substring checks on the comma-separated
                        // string.
                        if (memberGroupIds == null || memberGroupIds.length() <= 0 || memberGroupIds.contains(this.playerId) || memberGroupIds.contains(tempSyncMaster)) {
                        } else {
                            // Same hand-over as above: with group "x,y", both x and y are pointed
                            // at x with groups cleared, then x gets "y".
                            String newSyncMasterIdOld = memberGroupIds.split(",")[0];
                            int oldMemberCount = memberGroupIds.split(",").length;
                            PlayerModel newSyncMasterPlayerOld = this.connection.findPlayer(newSyncMasterIdOld);
                            if (newSyncMasterPlayerOld == null) {
                            } else {
                                for (int oi = 0; oi < oldMemberCount; oi++) {
                                    PlayerModel oldMember = this.connection.findPlayer(memberGroupIds.split(",")[oi]);
                                    if (oldMember == null) {
                                    } else {
                                        oldMember.setSyncMaster(newSyncMasterIdOld);
                                        oldMember.setSyncGroupIds(null);
                                    }
                                }

                                newSyncMasterPlayerOld.setSyncGroupIds(memberGroupIds.replaceFirst("^" + newSyncMasterIdOld + ",?", ""));
                            }
                        }
                    }

                    // Already following the reported master, so nothing to move.
                    if (tempSyncMaster.equals(member.syncMaster)) {
                    } else {
                        syncConfigChanged = true;

                        PlayerModel currentMaster = this.connection.findPlayer(member.syncMaster);
                        // The three replaces remove memberId wherever it sits, e.g. removing "b"
                        // from "a,b,c" gives "a,c" and from "b" gives "".
                        if (currentMaster != null && currentMaster.isSyncMaster()) {
                            String currentMod = currentMaster.syncGroupIds;
                            if (currentMod != null && currentMod.length() > 0) {
                                currentMaster.setSyncGroupIds(currentMod.replace(memberId + ",", "").replace("," + memberId, "").replace(memberId, ""));
                            }
                        }
                        // After removal from its previous master, the member follows the reported
                        // master and leads no group.
                        member.setSyncMaster(tempSyncMaster);
                        member.setSyncGroupIds(null);
                    }
                }
            }
        }

        // This player moved to a different master (compared by identity), so its id is dropped
        // from the old master's list with the same three-step removal.
        if (oldMaster != newMaster && oldMaster != null) {
            syncConfigChanged = true;
            String currentGroup = oldMaster.syncGroupIds;
            if (currentGroup != null && currentGroup.length() > 0) {
                oldMaster.setSyncGroupIds(currentGroup.replace(this.playerId + ",", "").replace("," + this.playerId, "").replace(this.playerId, ""));
            }
        }

        if (NetworkUtils.equalsNullSafe(oldSyncGroupIds, syncGroupIds)) {
            membersDirty = true;
        }

        // Any sync edit, here or on another model, refreshes the current player and ends the load.
        if (syncConfigChanged) {
            updateService = true;
            listChanged = true;
        }

        // Server volume replaces the local value only if it differs and at least 1500 ms have
        // passed since the last sendVolume, which keeps a slightly older server value from
        // overwriting a value the user just sent. Pairs where both values are at or beyond the
        // 0..100 limits are ignored, except an exact 0 to 100 or 100 to 0 swing; e.g. local 100
        // and server 105 is ignored, while local 40 and server 60 is adopted.
        if (this.volume != playerStatus.getMixerVolume() && SystemClock.elapsedRealtime() - lastCommandTime >= 1500
                && (
                    (this.volume < 100 && this.volume > 0) ||
                    (playerStatus.getMixerVolume() < 100 && playerStatus.getMixerVolume() > 0) ||
                    (this.volume == 100 && playerStatus.getMixerVolume() == 0) ||
                    (this.volume == 0 && playerStatus.getMixerVolume() == 100)
                )) {
            // Goes through setVolume so the adopted value is also persisted.
            setVolume(playerStatus.getMixerVolume());
            
            updateService = true;

            notifyService = true;
        }

        if (playlistRepeat != playerStatus.getPlaylistRepeat()) {
            updateService = true;

            playlistRepeat = playerStatus.getPlaylistRepeat();
        }

        if (playlistShuffle != playerStatus.getPlaylistShuffle()) {
            updateService = true;
            
            playlistShuffle = playerStatus.getPlaylistShuffle();
        }

        if (playlistTimestamp != playerStatus.getPlaylistTimestamp()) {
            updateService = true;

            playlistTimestamp = playerStatus.getPlaylistTimestamp();
        }

        if (playlistTracks != playerStatus.getPlaylistTracks()) {
            updateService = true;
            
            playlistTracks = playerStatus.getPlaylistTracks();
        }

        if (playlistCurIndex != playerStatus.getPlaylistCurIndex()) {
            updateService = true;

            playlistCurIndex = playerStatus.getPlaylistCurIndex();
        }

        if (canSeek != playerStatus.canSeek()) {
            updateService = true;

            canSeek = playerStatus.canSeek();
        }

        // With no track in the status, index 0 and a null title are compared.
        int newTrackIndex = playerStatus.getTrack() != null ? playerStatus.getTrack().getPlaylistIndex() : 0;
        String newTrackTitle = playerStatus.getTrack() != null ? playerStatus.getTrack().getTitle() : null;
        
        // currentTrack is replaced only when index or title differ; other changes within the same
        // Song keep the old object.
        if (trackIndex != newTrackIndex || !NetworkUtils.equalsNullSafe(trackTitle, newTrackTitle)) {
            currentTrack = playerStatus.getTrack();
            trackIndex = newTrackIndex;
            trackTitle = newTrackTitle;

            updateService = true;
            notifyService = true;
        }

        boolean currentPlayer = SqueezeCommander.getCurrentPlayerEntry() != null
                && SqueezeCommander.getCurrentPlayerEntry().hasPlayerId(this.playerId);

        // pendingAction is cleared only here, so a marked change waits until a status arrives
        // while this is the current player.
        if ((pendingAction || updateService) && currentPlayer) {
            pendingAction = false;
            SqueezeCommander.notifyRefresh();
        }

        // Load start and load end are broadcast whether or not this is the current player.
        if (notifyService) {
            SqueezeCommander.notifyLoadStart();
        }
		
		if (listChanged) {
			SqueezeCommander.notifyLoadEnd();
		}
    }

    /**
     * @return a string representation of the contents of this object.
     */
    @Override
    public final String toString() {
        return describe(0);
    }

	/**
	 * Prefixes depth spaces for nested dumps; dereferences connection, so it needs a non-null
	 * server.
	 */
	public final String describe(int depth) {
		String indent = NetworkUtils.spaces(depth);
		String desc = "PlayerModel: " + name
		+ ", id=" + playerId
		+ ", sIp=" + connection.getHost();
		return indent + desc;
	}

    public final Song getCurrentTrack() {
        return currentTrack;
    }

    public final ServerModel getConnection() {
        return connection;
    }

    /**
     * Rebuilds from syncGroupIds while membersDirty is set, skipping empty segments, e.g. "a,,b"
     * gives [a, b]. The lock covers only the rebuild, and callers receive the internal list
     * itself, so a later rebuild changes the list they hold.
     */
    public final ArrayList getSyncMembers() {
        if (membersDirty) {
            synchronized (syncMembers) {
                syncMembers.clear();
                if (syncGroupIds != null && syncGroupIds.length() > 0) {
                    String[] allHosts = syncGroupIds.split(",");
                    for (int i = 0; i < allHosts.length; i++) {
                        if (allHosts[i] != null && allHosts[i].length() > 0) {
                            syncMembers.add(allHosts[i]);
                        }
                    }
                }
            }
        }
        return syncMembers;
    }

    public final MenuNode getMenu() {
        return menu;
    }

    /**
     * Every command is routed with this player's id. Exceptions are printed and dropped, so
     * callers get no sign that a command failed.
     */
    @Override
    public final void send(CometRequest command) {
        try {
            connection.getCometConnection().sendWith(command, playerId, new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendPowerOff() {
        send(PlayerRequest.powerOff());
    }

    public final void sendPowerOn() {
        send(PlayerRequest.powerOn());
    }

    public final void sendPowerQuery() {
        send(PlayerRequest.queryPower());
    }

    public final void sendNext() {
        send(PlayerRequest.nextTrack());
    }

    public final void sendPrevious() {
        send(PlayerRequest.previousTrack());
    }

    public final void sendPlay() {
        send(PlayerRequest.play());
    }

    public final void sendPause() {
        send(PlayerRequest.pause());
    }

    public final void sendPlayIndex(int index) {
        send(PlayerRequest.playIndex(index));
    }

    public final void sendClearPlaylist() {
        send(PlayerRequest.clearPlaylist());
    }
    
    public final void sendSeekTo(int seconds) {
        send(PlayerRequest.seekTo(seconds));
    }

    public final void sendShuffle(int mode) {
        send(PlayerRequest.setShuffle(mode));
    }

    public final void sendRepeat(int mode) {
        send(PlayerRequest.setRepeat(mode));
    }

    /**
     * Clamps before sending an absolute level, e.g. 130 is sent as "100" and -4 as "0".
     */
    public final void sendVolumeSet(int volume) {
        int newValue = Math.min(Math.max(volume, 0), 100);
        sendVolume("" + newValue);
    }

    public final void sendVolumeUp(int p) {
        sendVolume("+" + p);
    }

    public final void sendVolumeDown(int p) {
        sendVolume("-" + p);
    }

    /**
     * A negative delta already carries its sign, so -3 is sent as "-3"; zero and positive values
     * get a plus, e.g. 5 becomes "+5".
     */
    public final void sendVolumeDelta(int delta) {
        if (delta < 0) {
            sendVolume("" + delta);
        } else {
            sendVolume("+" + delta);
        }
    }
    
    public final void sendUnsync() {
        send(PlayerRequest.unsync());
    }

    /**
     * All volume commands pass through here. The timestamp taken after sending opens the 1500 ms
     * window in which applyStatus ignores server volume.
     */
    public final void sendVolume(String volume) {
        send(PlayerRequest.setVolume(volume));
        lastCommandTime = SystemClock.elapsedRealtime();
    }

    public final void sendDeleteTrack(int index) {
        send(PlayerRequest.deleteTrack(index));
    }

    /**
     * Equal indices send nothing.
     */
    public final void sendMoveIfChanged(int oldIndex, int newIndex) {
        if (oldIndex != newIndex) {
            send(PlayerRequest.movePlaylistItem(oldIndex, newIndex));
        }
    }

    /**
     * Returns true only if a non-empty name was sent; it says nothing about whether the server
     * saved the playlist.
     */
    public final boolean sendSavePlaylist(String name) {
        boolean result = false;
        if (name != null && name.length() > 0) {
            send(PlayerRequest.savePlaylist(name));
            result = true;
        }
        return result;
    }

    /**
     * A null server is ignored. The target's host is used, except that when PlayerUtil reports a
     * player available on the current server, test and MySqueezebox targets are replaced by a
     * fixed service hostname.
     */
    public final void sendConnectTo(ServerModel smc) {
        if (smc != null) {
            String host = smc.getHost();
            if (PlayerUtil.isPlayerAvailable(this.connection)) {
                if (smc.isTestServer()) {
                    host = "www.test.squeezenetwork.com";
                } else if (smc.isMySqueezeboxServer()) {
                    host = "www.squeezenetwork.com";
                }
            }
            send(PlayerRequest.connectPlayer(host));
        }
    }

    public final void sendSyncTo(String playerId) {
        send(PlayerRequest.syncTo(playerId));
    }

    /**
     * Requests a square cover sized to AppSettings.screenSize for the current track.
     */
    public final String getCoverUrl() {
        return Helper.coverUrlForSong(this.connection, currentTrack, AppSettings.screenSize, AppSettings.screenSize);
    }

    @Override
    public final void unsubscribe(int subscriptionId) {
        try {
            connection.getCometConnection().unsubscribe(subscriptionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For "add", parses the items into MenuNodes, dropping nulls, then walks the tree level by
     * level from the root. At each node, every pending item whose node field equals the node's
     * itemId is attached as a child and queued for the next level. The walk stops when a level
     * queues nothing, and items whose parent never appears are discarded. For "remove", each
     * item's id is removed from the root. Other actions are only logged.
     */
    public final void handleMenuAction(JsonArray items, String action) {
        if (items == null || action == null) return;

        if ("add".equals(action)) {
            // Build a list of new items from the JSON array
            ArrayList newItems = new ArrayList();
            for (int i = 0; i < items.size(); ++i) {
                MenuNode item = MenuNode.fromJson(items.getObject(i));
                if (item != null) {
                    newItems.add(item);
                }
            }
            
            // Sequentially place all new items into the menu tree
            ArrayList nextQueue = new ArrayList();
            ArrayList queue = new ArrayList();
            queue.add(menu);
            do {
                nextQueue.clear();
                for (Object q : queue) {
                    MenuNode item = (MenuNode) q;
                    Iterator it = newItems.iterator();
                    while (it.hasNext()) {
                        MenuNode newItem = (MenuNode) it.next();
                        if (item.itemId.equals(newItem.node)) {
                            item.addChild(newItem);
                            nextQueue.add(newItem);
                            it.remove();
                        }
                    }
                    // Children are queued for the next level unless a node with the same itemId is
                    // already queued, so a just-attached item is not visited twice.
                    for (Object n : item.children) {
                        boolean found = true;
                        for (Object existing : nextQueue) {
                            if (((MenuNode) n).itemId.equals(((MenuNode) existing).itemId)) {
                                found = false;
                                break;
                            }
                        }
                        if (found) {
                            nextQueue.add(n);
                        }
                    }
                }
                // queue must be a separate list because nextQueue is cleared at the top of each
                // pass before queue is iterated.
                queue = (ArrayList) nextQueue.clone();
            } while (nextQueue.size() > 0);
            
           
        } else

        if ("remove".equals(action)) {
            for (int i = 0; i < items.size(); ++i) {
                // Items without an id are skipped by the null check.
                String id = items.getObject(i).optString("id");
                if (id != null) {
                    menu.removeChild(id);
                }
            }
         
        } else {
            Log.d("PlayerModel", "UNKNOWN MENU ACTION: " + action);
        }
    }

    /**
     * The menu counts as loaded only once the root has more than three children; loadMenu relies
     * on this test.
     */
    public final boolean hasMenuItems() {
        return menu.childCount() > 3;
    }

    /**
     * Case-sensitive exact match on the model string; an unknown or null model gets the default
     * icon at index 0.
     */
    private static int getIconResIdFor(String host) {
        for (int i = 0; i < PlayerModel.MODEL_NAMES.length; i++) {
            if (PlayerModel.MODEL_NAMES[i].equals(host)) return PlayerModel.MODEL_ICONS[i];
        }
        return PlayerModel.MODEL_ICONS[0];
    }

    public final int getIconResId() {
        return iconResId;
    }

    /**
     * E.g. playerId "a" with syncMaster null, "" or "a" is a master; with syncMaster "b" it is a
     * slave.
     */
    public final boolean isSyncMaster() {
        return this.syncMaster == null || this.syncMaster.length() == 0 || this.syncMaster.equals(this.playerId);
    }

    /**
     * Makes the next applyStatus refresh the current player even if nothing in the status changed.
     */
    public final void markVolumeChanged() {
    	pendingAction = true;
	}

    /**
     * Requests the player's menu from the server unless it is already loaded.
     */
    public final void loadMenu() {
        if (!hasMenuItems()) {
            send(new PlayerRequest("menu", "0", "100"));
        }
    }

    /**
     * Replaces the tree with a fresh root, so hasMenuItems turns false and the next loadMenu
     * requests the menu again.
     */
    public final void resetMenu() {
        menu = MenuNode.createRootMenu();
        SqueezeCommander.notifyMenuReset(this);
    }

    /**
     * Detaches the three listeners from the comet client and clears subscribed; the menu and
     * player state are kept.
     */
    public final void unsubscribe() {
        CometClient c = connection.getCometConnection();
        c.removeHandler(playerStatusListener);
        c.removeHandler(volumeListener);
        c.removeHandler(menuStatusListener);
        subscribed = false;
    }

    public final long getLastStatusTime() {
        return lastStatusTime;
    }

    /**
     * Uses the server's key, so all players on one server share it.
     */
    @Override
    public final String getKey() {
        return connection.getKey();
    }
}
