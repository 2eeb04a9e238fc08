/*
 * Builds and draws the flat list behind a player and server ListView. reinitAllLists turns the
 * registry's servers into one mixed list of ServerModel headers, PlaylistItem sync-group headers,
 * PlayerModel rows and PlayerItem footers. getItemViewType maps each entry to one of five layouts,
 * and getView inflates or recycles that layout through view holders. An editing flag switches
 * player rows to a selectable layout whose ticks live in selectedItems; setAllSelected,
 * toggleSelection and callers such as ServerSelectionListener read and clear that list. A dragging
 * flag holds back rebuilds until the drag ends, and each row button gets a listener object bound
 * to its server or player.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.Context;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;
import de.lanvovik.android.squeezecommander.service.SqueezeService;
import de.lanvovik.common.NetworkUtils;
import de.lanvovik.squeezer.Song;

import java.util.ArrayList;

public final class NowPlayingController extends BaseAdapter implements View.OnCreateContextMenuListener {
	long lastChange = 0;
	
	private AppSettings app;
	/**
	 * Holds the rows in display order. The raw type mixes ServerModel, PlaylistItem, PlayerModel
	 * and PlayerItem entries, so every read goes through instanceof checks.
	 */
	private ArrayList items = new ArrayList();
    private LayoutInflater inflater;
    /**
     * When true, player rows use view type 4 (the edit layout with a selection box) instead of
     * type 2.
     */
    private boolean editing = false;
    /**
     * While true, reinitAllLists leaves items untouched, so the list does not change under a drag.
     */
    private boolean dragging = false;
    /**
     * Holds the players ticked in edit mode. It is package-visible and getSelectedItems returns it
     * without copying, so changes made by other classes show up here directly.
     */
    ArrayList selectedItems = new ArrayList();
    MainActivity activity;
	
	public NowPlayingController(MainActivity activity) {
		this.activity = activity;
        app = SqueezeCommander.getSettings();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    /**
     * Rebuilds items in three passes: servers with sync groups first, then connected servers
     * without groups, then disconnected servers without groups. Example: server A has one group
     * whose master is M, and connected server B has no groups. This gives A, PlaylistItem(M), the
     * players from that group's copy, PlayerItem(A), B, PlayerItem(B).
     */
    public final void reinitAllLists() {
        if (dragging) {
            Log.d("PlayerServerAdapter", "########### Ignoring request for reinitAllLists, dragging in progress ############");
        }
        else {
            Log.d("PlayerServerAdapter", "########### reinitAllLists ############");
            // Clearing happens before the service check, so when no service instance exists the
            // list ends empty and observers are still notified.
            items.clear();

            if (SqueezeService.instance != null) {
                ArrayList<ServerModel> servers = SqueezeCommander.getRegistry().getServers();
                // Locks the shared server list so it cannot change while the passes iterate over
                // it.
                synchronized (servers) {
                    // first add servers and their players that belong to a sync group
                    for (ServerModel server : servers) {
                        ArrayList<SyncGroup> totalGroups = server.getCometSubscriptions();
                        synchronized (totalGroups) {
                            // This pass ignores connection state, so any server with at least one
                            // group is placed here whatever isConnected returns.
                            if (totalGroups.size() > 0) {
                                items.add(server);
                                for (SyncGroup group : totalGroups) { // all sync groups
                                    items.add(new PlaylistItem(this, group.getMaster())); // add master as playlist item
                                    items.addAll(group.getPlayersCopy()); // add players in group as 'active' items
                                }
                                // A PlayerItem closes each server block, and getView draws it as
                                // the host:port footer.
                                items.add(new PlayerItem(this, server));
                            }
                        }
                    }
                    // now add servers that are not synced, but connected
                    for (ServerModel server : servers) {
                        if (server.isConnected()) {
                            // The empty-group check keeps servers already added by the first pass
                            // from appearing twice.
                            if (server.getCometSubscriptions().size() == 0) {
                                items.add(server);
                                items.add(new PlayerItem(this, server));
                            }
                        }
                    }
                    // now add all remaining servers (not connected)
                    for (ServerModel server : servers) {
                        if (!server.isConnected()) {
                            if (server.getCometSubscriptions().size() == 0) {
                                items.add(server);
                                items.add(new PlayerItem(this, server));
                            }
                        }
                    }
                }
            }

            // Notifies even when nothing changed, so the ListView always rebinds after a rebuild.
            notifyDataSetChanged();

        }
    }
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
	  ContextMenu.ContextMenuInfo menuInfo) {
	  
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

      getItem(info.position);

	}

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        else {
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Types must stay within 0 to getViewTypeCount() minus 1 for view recycling. Player rows
     * switch between 2 and 4 with editing, which is why setEditing notifies.
     */
    @Override
    public final int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof PlayerModel) {
            return editing ? 4 : 2;
        }
        if (item instanceof ServerModel) {
            return 0;
        }
        if (item instanceof PlayerItem) {
            return 1;
        }
        if (item instanceof PlaylistItem) {
            return 3;
        }
        return -1;
    }

    @Override
    public final int getViewTypeCount() {
        // There are five types: 0 server header, 1 server footer, 2 player, 3 sync-group header
        // and 4 player in edit mode.
        return 5;
    }

    /**
     * Each case reuses convertView when one is given. The ListView only passes back views of the
     * same type, so the holder cast from getTag matches the layout that the same case inflated.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        final int type = getItemViewType(position);

        Object item = getItem(position);

        switch (type) {
            case 0: {
                ServerModel server = (ServerModel) item;

                ServerViewHolder viewHolder;
                if (convertView != null) {
                    result = convertView;
                    viewHolder = (ServerViewHolder) result.getTag();
                } else {
                    result = inflater.inflate(R.layout.listitem_server, parent, false);
                    viewHolder = new ServerViewHolder(this);
                    viewHolder.serverName = (TextView) result.findViewById(R.id.server_name);
                    viewHolder.powerButton = (ImageButton) result.findViewById(R.id.server_power);
                    viewHolder.moreButton = result.findViewById(R.id.more);
                    result.setTag(viewHolder);
                }
                viewHolder.serverName.setText(server.getDisplayName() + " (" + server.getStatusText() + ")");

                ImageButton button = viewHolder.powerButton;
                // Buttons are made non-focusable so the row itself still receives list clicks and
                // long presses.
                button.setFocusable(false);
                // The power overlay shows only when Wake-on-LAN is enabled, isWakeOnLanSent is
                // true and the MAC is valid. Otherwise it is GONE, so it takes no space.
                if (server.isWakeOnLan() && server.isWakeOnLanSent() && server.hasValidMac()) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new PowerOverlayClickListener(this, server));
                } else {
                    button.setVisibility(View.GONE);
                }

                View contextButton = viewHolder.moreButton;
                contextButton.setFocusable(false);
                contextButton.setOnClickListener(new ContextMenuClickListener(this, server));

                break;
            }
            case 1: {
                PlayerItem wrapper = (PlayerItem) item;
                ServerEndViewHolder viewHolder;
                if (convertView != null) {
                    result = convertView;
                    viewHolder = (ServerEndViewHolder) result.getTag();
                } else {
                    result = inflater.inflate(R.layout.listitem_server_end, parent, false);
                    viewHolder = new ServerEndViewHolder(this);
                    viewHolder.title = (TextView) result.findViewById(R.id.server_ip);
                    result.setTag(viewHolder);
                }
                TextView text = viewHolder.title;
                ServerModel server = wrapper.item;
                text.setText(server.getHost() + ":" + server.getPort());

                break;
            }
            case 2: {
                PlayerModel player = (PlayerModel) item;
                PlayerViewHolder viewHolder;
                if (convertView != null) {
                    result = convertView;
                    viewHolder = (PlayerViewHolder) result.getTag();
                } else {
                    result = inflater.inflate(R.layout.listitem_player, parent, false);
                    viewHolder = new PlayerViewHolder(this);
                    viewHolder.titleText = (TextView) result.findViewById(R.id.playername);
                    viewHolder.infoPanel = result.findViewById(R.id.player_item);
                    viewHolder.controlsPanel = result.findViewById(R.id.more);
                    viewHolder.powerToggle = (ToggleButton) result.findViewById(R.id.togglepower);
                    viewHolder.artwork = (ImageView) result.findViewById(R.id.sleep);
                    viewHolder.progressBar = (SeekBar) result.findViewById(R.id.volume);
                    viewHolder.overlayPanel = (ViewGroup) result.findViewById(R.id.volume_relative);
                    viewHolder.prevButton = (ImageButton) result.findViewById(R.id.volume_down);
                    viewHolder.nextButton = (ImageButton) result.findViewById(R.id.volume_up);
                    result.setTag(viewHolder);
                }

                result.setVisibility(View.VISIBLE);
                TextView titleView = viewHolder.titleText;
                PlayerModel currentPlayer = SqueezeCommander.getCurrentPlayer();
                titleView.setText(player.getName());

                View infoPanel = viewHolder.infoPanel;

                View controlsPanel = viewHolder.controlsPanel;
                controlsPanel.setFocusable(false);
                // This compares object identity, so only the exact object returned as the current
                // player gets the active background and visible controls. INVISIBLE keeps the
                // panel's space in the layout.
                if (currentPlayer == player) {
                    infoPanel.setBackgroundResource(R.drawable.bg_player_active);
                    controlsPanel.setVisibility(View.VISIBLE);
                } else {
                    infoPanel.setBackgroundResource(R.drawable.bg_player);
                    controlsPanel.setVisibility(View.INVISIBLE);
                }

                ToggleButton button = viewHolder.powerToggle;
                ImageView sleepIcon = viewHolder.artwork;
                SeekBar bar = viewHolder.progressBar;
                ViewGroup volOverlay = viewHolder.overlayPanel;
                ImageButton prev = viewHolder.prevButton;
                ImageButton next = viewHolder.nextButton;
                prev.setFocusable(false);
                next.setFocusable(false);

                if (player.getSleepTimer() > 0) {
                    sleepIcon.setVisibility(View.VISIBLE);
                } else {
                    sleepIcon.setVisibility(View.GONE);
                }

                // Clears any checked-change listener before setChecked, so binding a recycled row
                // fires no stale callback. This toggle reacts through its click listener instead.
                button.setOnCheckedChangeListener(null);

                // For a disconnected player the toggle is disabled, and setChecked is skipped.
                if (player.getConnected()) {
                    button.setEnabled(true);
                    button.setChecked(player.isPower());
                    button.setOnClickListener(new PowerToggleClickListener(this, player));
                } else {
                    button.setEnabled(false);
                }

                button.setButtonDrawable(player.getIconResId());

                // Volume controls depend on the player. A host of "http" or version 0 shows none,
                // version 2 shows the down and up buttons, and any other version shows the seek
                // bar set from getClampedVolume.
                if ("http".equals(player.getHost()) || player.getVersion() == 0) {
                    bar.setVisibility(View.GONE);
                    volOverlay.setVisibility(View.GONE);
                } else if (player.getVersion() == 2) { // volume down/up buttons instead of a seek bar
                    bar.setVisibility(View.GONE);
                    volOverlay.setVisibility(View.VISIBLE);

                    prev.setOnClickListener(new VolumeDownClickListener(this, player));
                    next.setOnClickListener(new VolumeUpClickListener(this, player));
                } else {
                    bar.setVisibility(View.VISIBLE);
                    volOverlay.setVisibility(View.GONE);

                    bar.setProgress(player.getClampedVolume());
                    bar.setOnSeekBarChangeListener(new VolumeSeekListener(this, player));
                }
                controlsPanel.setOnClickListener(new PlayerSettingsClickListener(this, player));

                break;
            }
            case 3: {
                PlaylistItem wrapper = (PlaylistItem) item;
                SyncGroupViewHolder viewHolder;
                if (convertView != null) {
                    result = convertView;
                    viewHolder = (SyncGroupViewHolder) result.getTag();
                } else {
                    result = inflater.inflate(R.layout.listitem_syncgroup_header, parent, false);
                    viewHolder = new SyncGroupViewHolder(this);
                    viewHolder.title = (TextView) result.findViewById(R.id.trackname);
                    viewHolder.toggle = (ToggleButton) result.findViewById(R.id.play);
                    result.setTag(viewHolder);
                }

                PlayerModel playerModel = wrapper.item;
                TextView view = viewHolder.title;

                // Header text joins title, artist and album with " - " and skips an empty artist
                // or album. For example, title X, an empty artist and album Y give "X - Y". If the
                // joined text is empty and the player is remote, getCurrentTitle is shown instead.
                Song track = playerModel.getCurrentTrack();
                if (track != null) {
                    String str = track.getTitle();
                    str += NetworkUtils.isNullOrEmpty(track.getArtist()) ? "" : " - " + track.getArtist();
                    str += NetworkUtils.isNullOrEmpty(track.getAlbum()) ? "" : " - " + track.getAlbum();
                    if (str.length() ==0 && playerModel.isRemote()) {
                        view.setText(playerModel.getCurrentTitle());
                    } else {
                        view.setText(str);
                    }
                } else {
                    view.setText(R.string.PLAYLIST_EMPTY);
                }

                ToggleButton button = viewHolder.toggle;
                // The toggle is checked only while the master is powered and getMode() returns 0.
                if (button != null) {
                    button.setChecked(playerModel.isPower() && playerModel.getMode() == 0);
                    button.setOnClickListener(new PlayPauseClickListener(this, button, playerModel));
                }


                break;
            }
            case 4: {
                PlayerModel player = (PlayerModel) item;
                PlayerViewHolder viewHolder;
                if (convertView != null) {
                    result = convertView;
                    viewHolder = (PlayerViewHolder) result.getTag();
                } else {
                    result = inflater.inflate(R.layout.listitem_player_edit, parent, false);
                    viewHolder = new PlayerViewHolder(this);
                    viewHolder.titleText = (TextView) result.findViewById(R.id.playername);
                    viewHolder.powerToggle = (ToggleButton)result.findViewById(R.id.togglepower);
                    viewHolder.playToggle = (ToggleButton)result.findViewById(R.id.selected);
                    result.setTag(viewHolder);
                }
                viewHolder.titleText.setText(player.getName());

                ToggleButton button = viewHolder.powerToggle;
                button.setOnCheckedChangeListener(null);
                if (player.getConnected()) {
                    button.setEnabled(true);
                    button.setChecked(player.isPower());
                    button.setOnClickListener(new PowerButtonClickListener(this, player));
                } else {
                    button.setEnabled(false);
                }
                button.setButtonDrawable(player.getIconResId());
                ToggleButton selectedBox = viewHolder.playToggle;
                // The listener is removed before setChecked and attached again afterwards, so
                // restoring the selection on a recycled row does not call SelectionCheckListener.
                selectedBox.setOnCheckedChangeListener(null);
                if (selectedItems.contains(player)) {
                    selectedBox.setChecked(true);
                } else {
                    selectedBox.setChecked(false);
                }
                selectedBox.setOnCheckedChangeListener(new SelectionCheckListener(this, player));
                break;
            }
        }
        return result;
    }

	/**
	 * Any mode change empties the selection. Notifying makes player rows rebind with the layout
	 * for their new type.
	 */
	public final void setEditing(boolean editMode) {
		editing = editMode;
        selectedItems.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Only the change from true to false rebuilds the list, which catches up on every
	 * reinitAllLists call skipped during the drag.
	 */
	public final void setDragging(boolean draggingMode) {
		boolean oldValue = dragging;
        dragging = draggingMode;

        if (oldValue && !dragging) {
            reinitAllLists();
        }
	}
	
	/**
	 * Selecting all takes every player of every registry server through getPlayers, not just the
	 * rows currently in items. Both lists are locked while they are read.
	 */
	public final void setAllSelected(boolean selectAll) {
        if (!selectAll) {
            selectedItems.clear();
        } else {
            selectedItems.clear();
            ArrayList<ServerModel> servers = SqueezeCommander.getRegistry().getServers();
            synchronized (servers) {
                for (ServerModel server : servers) {
                    ArrayList<PlayerModel> players = server.getPlayers();
                    synchronized (players) {
                        for (PlayerModel player : players) {
                            selectedItems.add(player);
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
	}
	
	/**
	 * Returns the list itself rather than a copy.
	 */
	public final ArrayList getSelectedItems() {
		return selectedItems;
	}
	
	/**
	 * Non-player rows and out-of-range positions (where getItem returns null) are ignored. For a
	 * player row, the player flips between selected and unselected.
	 */
	public final void toggleSelection(int position) {
		Object item = getItem(position);
		if (item instanceof PlayerModel) {
			PlayerModel player = (PlayerModel)item;
			if (!selectedItems.contains(player)) {
				selectedItems.add(player);
			}
			else {
				selectedItems.remove(player);
			}	
			notifyDataSetChanged();
		}
	}
}
