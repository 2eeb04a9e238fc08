/*
 * Builds the sync groups of one server from its players' sync state. rebuildGroups clears the
 * list, then, unless the server has a local server, makes a SyncGroup for each sync master that
 * settings don't ignore. It adds each listed slave that the server can find and settings don't
 * ignore, and inserts the group in master-name order. Locks are taken in the order groups,
 * players, then each master's member list.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.util.Log;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

import java.util.ArrayList;

/***
 * SyncGroupListModel builds up sync groups from a connected SqueezeServer
 * 
 */
public final class SyncGroupListModel 
{
	/**
	 * The live list that getGroups returns; rebuildGroups and describe lock it.
	 */
	private final ArrayList groups = new ArrayList();

	private ServerModel server;

	public SyncGroupListModel(ServerModel server)
	{
		this.server = server;
	}

	@Override
	public final String toString()
	{
		return describe(0);
	}

	public final String describe(int indent)
	{
		StringBuilder sb = new StringBuilder();
		
		synchronized (groups)
		{
			for (SyncGroup group : (ArrayList<SyncGroup>) groups)
			{
				sb.append(group.describe(indent));
				sb.append("\n");
			}
		}
		
		return sb.toString();
	}
	
	public final void rebuildGroups()
	{	
		synchronized (groups)
		{
			groups.clear();
			
			// With a local server the list stays empty after the clear.
			if (!server.hasLocalServer())
			{
				ArrayList players = server.getPlayers();
				synchronized (players)
				{
					for (PlayerModel master : (ArrayList<PlayerModel>) players)
					{
						if (master.isSyncMaster())
						{
							if (SqueezeCommander.getSettings().isIgnoredPlayer(master.getPlayerId()))
							{
								Log.d("SyncGroupListModel", "Ignoring master player as set in prefs: " + master.getPlayerId());
							}
							else
							{
								SyncGroup groupMember = new SyncGroup(master);
							
								ArrayList members = master.getSyncMembers();
								synchronized (members)
								{
									for (String slavePlayerId : (ArrayList<String>) members)
									{
										// Slave ids the server cannot resolve are skipped without
										// a log entry.
										PlayerModel slave = server.findPlayer(slavePlayerId);
										if (slave != null)
										{
											if (SqueezeCommander.getSettings().isIgnoredPlayer(slavePlayerId))
											{
												Log.d("SyncGroupListModel", "Ignoring slave player as set in prefs: " + slavePlayerId);
											}
											else
											{
												groupMember.addPlayer(slave);
											}
										}
									}
								}
								// Insert the group ordered alphabetically by master name
								String newMasterName = groupMember.getMasterName();
								
								boolean playerAdded = false;
								if (newMasterName != null)
								{
									for (int i = 0; i < groups.size(); i++)
									{
										SyncGroup group = (SyncGroup) groups.get(i);
										String attrMasterName = group.getMasterName();
										// A listed group without a master name sorts after every named one.
										int compare = attrMasterName == null ? -1 : newMasterName.compareToIgnoreCase(attrMasterName);
							
										// Example: with groups mastered by Den and Patio, a new
										// group mastered by Lounge goes before Patio at index 1; a
										// group whose master has no name is appended.
										if (compare < 0)
										{
											groups.add(i, groupMember);
											playerAdded = true;
											break;
										}
									}
								}
								
								if (!playerAdded)
								{
									groups.add(groupMember);
								}
							}
						}
					}
				}
			}
		}
	}
	
	public final ArrayList getGroups() { return groups; }
}
