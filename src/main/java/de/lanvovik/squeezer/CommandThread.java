/*
 * Calls sendWithCriteria once on a separate thread and drops its reply; the command string fills
 * the player MAC parameter.
 */
package de.lanvovik.squeezer;

final class CommandThread
extends Thread
{
	private SqueezeConnector connector;
	private final String command;
	private final SearchCriteria criteria;

	CommandThread(SqueezeConnector connector, String name, String command,SearchCriteria criteria)
	{ super(name);
	  this.connector= connector;
	  this.command= command;
	  this.criteria= criteria;
	}

	public final void run()
	{ connector.sendWithCriteria(command,criteria);
	}
}
