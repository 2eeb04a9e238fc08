/*
 * Models one set of synchronised players: the master and its slaves, kept in a single list ordered
 * by name, with the master added first. Membership queries, description and volume control all
 * lock that list. Players reporting version 1 get an absolute level computed here and sent with
 * sendVolumeSet. Others get relative up or down steps. Each volume change then calls
 * SqueezeCommander.notifyLoadStart.
 */
package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.common.NetworkUtils;

import java.util.ArrayList;

/***
 * SyncGroup within a server
 * 
 */
public final class SyncGroup 
{
	private PlayerModel master = null;
	/**
	 * Holds the master from construction onward, and nothing here removes it, so size minus one is
	 * the slave count.
	 */
	private ArrayList players = new ArrayList();

	public SyncGroup(PlayerModel master)
	{
		players.add(master);
		this.master  = master;
	}
	
	/***
	 * Adds a player to this sync group
	 */
	public final void addPlayer(PlayerModel player)
	{
		synchronized (players)
		{
			// Adding a player already in the list (by equals) does nothing.
			if (!players.contains(player))
			{
				boolean playerAdded = false;
	
				String newName = player.getName();
				if (newName != null)
				{
					// Players in a sync group are ordered alphabetically
					for (int i = 0; i < players.size(); i++)
					{
						PlayerModel playerAlreadyInList = (PlayerModel) players.get(i);
						// A listed player without a name sorts after every named one.
						int compare = playerAlreadyInList.getName() == null ? -1 : newName.compareToIgnoreCase(playerAlreadyInList.getName());
	
						// Example: with [Kitchen, Office], adding "Hall" inserts at index 0, while
						// "Zoo" finds no larger name and is appended, as is a player with no name.
						if (compare < 0)
						{
							players.add(i, player);
							playerAdded = true;
							break;
						}
					}
				}
					
				if (!playerAdded)
				{
					players.add(player);
				}
			}
		}
	}
	
	@Override
	public final String toString()
	{
		return describe(0);
	}

	public final PlayerModel getMaster() { return master; }
	
	public final String describe(int indent)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(NetworkUtils.spaces(indent));
		sb.append("SyncGroup: ");
		
		sb.append("[");
		sb.append(this.master.toString() + ": " + this.master.getCurrentTitle());
		sb.append("]");

		synchronized (players)
		{
			ArrayList<PlayerModel> slaves = (ArrayList<PlayerModel>) getSlaves();
			for (PlayerModel slave : slaves)
			{
				sb.append("\n");
				sb.append(slave.describe(indent + 2));
			}
		}
		return sb.toString();
	}

	/** Returns the number of slaves */
	public final int getSlaveCount()
	{
		synchronized (players)
		{
			return players.size() - 1;
		}
	}
	
	private ArrayList getSlaves()
	{
		ArrayList list = new ArrayList();
		synchronized (players)
		{
			list.addAll(players);
			// Removes the master by equals, leaving the slaves in the list's name order.
			list.remove(master);
		}
		return list;
	}

	public final boolean hasPlayerId(String playerId)
	{
		synchronized (players)
		{
			for (PlayerModel player : (ArrayList<PlayerModel>) players)
			{
				// playerId must be non-null, since equals is called on it.
				if (playerId.equals(player.getPlayerId()))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public final boolean hasPlayer(PlayerModel p)
	{
		synchronized (players)
		{
			for (PlayerModel player : (ArrayList<PlayerModel>) this.players)
			{
				if (player == p)
				{
					return true;
				}
			}
		}
		return false;
	}

	public final boolean isIdle()
	{
		synchronized (players)
		{
			for (PlayerModel player : (ArrayList<PlayerModel>) players)
			{
				// The group counts as idle unless some player is both powered and connected.
				if (player.isPower() && player.getConnected())
				{
					return false;
				}
			}
			return true;
		}
	}

	/***
	 * Returns the average volume for all protocol version 1 players within
	 * this sync group
	 */
	public final int getAverageVolume()
	{
		synchronized (players)
		{
			float total = 0;
			int numPlayers = 0;
			for (PlayerModel player : (ArrayList<PlayerModel>) players)
			{
				if (player.getVersion() == 1)
				{
					int volume = player.getVolume();
					total += volume;
					numPlayers++;
				}
			}
			// Volumes are summed as a float and the mean truncated, so 30 and 45 give 37; with no
			// version-1 player 0/0 is NaN and the cast yields 0.
			return (int) (total / numPlayers);
		}
	}

	public final void setGroupVolume(int volume)
	{
		float av = getAverageVolume();
		
		if (volume != av)
		{
			// Example: average 40 and target 60 give sf 20, slope 0.25 and b1 10; a player at 20
			// goes to 35 and one at 60 goes to 85, so their mean becomes 60 and louder players
			// move more.
			float sf = volume - av;
		
			float slope = 0;
			// With an average of 0 the slope stays 0, and each version-1 player just gains sf/2.
			if (av != 0)
			{
				slope = sf / (av * 2);
			}
			float b1 = sf/2;
	
			synchronized (players)
			{
				for (PlayerModel player : (ArrayList<PlayerModel>) players)
				{
					if (player.getVersion() == 1)
					{
						int r = (int) (slope * player.getVolume() + b1 + player.getVolume());
						player.setVolume(r);
						// The computed level r is stored, and the value sent is the one from
						// getClampedVolume.
						player.sendVolumeSet(player.getClampedVolume());
					}
					else
					{
						// Other players move by a fixed step of 5 in the direction of the change,
						// whatever its size.
						if (sf > 0)
						{
							player.sendVolumeUp(5);
						}
						else
						{
							player.sendVolumeDown(5);
						}
					}
				}
			}
			SqueezeCommander.notifyLoadStart();
		}
	}

	public final void increaseVolume(int deviation)
	{
		synchronized (players)
		{
			for (PlayerModel player : (ArrayList<PlayerModel>) players)
			{
				if (player.getVersion() == 1)
				{
					// Every player moves by the same deviation, and the new level is sent as
					// computed, without getClampedVolume.
					int newVol = player.getVolume() + deviation;
					player.setVolume(newVol);
					player.sendVolumeSet(newVol);
				}
				else
				{
					player.sendVolumeUp(deviation);
				}
			}
		}
		SqueezeCommander.notifyLoadStart();
	}

	public final void decreaseVolume(int deviation)
	{
		synchronized (players)
		{
			for (PlayerModel player : (ArrayList<PlayerModel>) players)
			{
				if (player.getVersion() == 1)
				{
					int newVol = player.getVolume() - deviation;
					player.setVolume(newVol);
					player.sendVolumeSet(newVol);
				}
				else
				{
					player.sendVolumeDown(deviation);
				}
			}
		}
		SqueezeCommander.notifyLoadStart();
	}
	
	public final ArrayList getPlayersCopy()
	{
		synchronized (players)
		{
			// Shallow copy: the player objects are shared, and only the list is new.
			return (ArrayList) players.clone();
		}
	}
	
	/** Returns a new list with the master either first or last */
	public final ArrayList getPlayersOrdered(boolean masterOnTop)
	{
		synchronized (players)
		{
			ArrayList ordered = new ArrayList();
			if (masterOnTop)
			{
				ordered.add(master);
			}
			ordered.addAll(getSlaves());
			if (!masterOnTop)
			{
				ordered.add(master);
			}
			return ordered;
		}
	}

	public final String getName()
	{
		// A group of two or more is named by all members joined with ", " in list order and
		// formatted through GROUP_LONG; a lone master uses its own name.
		if (players.size() > 1)
		{
			StringBuilder sb = new StringBuilder();
			
			synchronized (players) 
			{
				for (PlayerModel player : (ArrayList<PlayerModel>) players)
				{
					if (sb.length() > 0)
					{
						sb.append(", ");
					}
					sb.append(player.getName());
				}
			}
			return Strings.getFormattedString(R.string.GROUP_LONG, sb.toString());
		}
		else
		{
			return master.getName();
		}
	}

	public final int getMode() { return this.master.getMode(); }

	public final boolean isStopped() 
	{ 
		synchronized (players)
		{
			for (PlayerModel player : (ArrayList<PlayerModel>) players)
			{
				// Returns false as soon as any player reports version 1, so true means no member
				// is a version-1 player.
				if (player.getVersion() == 1)
				{
					return false;
				}
			}
			return true;
		}	 
	}

	public final String getMasterName() { return this.master.getName(); }
}
