/*
 * Runs one sendWithParam call on a separate thread and discards its reply; the string kept in
 * command is passed where sendWithParam expects the player MAC.
 */
package de.lanvovik.squeezer;

final class ArgCommandThread
extends Thread
{
	private SqueezeConnector connector;
	private final String command;
	private final SearchCriteria criteria;
	private final String argument;

	ArgCommandThread(SqueezeConnector connector, String name, String command, SearchCriteria criteria, String argument)
	{ super(name);
	  this.connector= connector;
	  this.command= command;
	  this.criteria= criteria;
	  this.argument= argument;
	}

	public final void run()
	{ connector.sendWithParam(command,criteria,argument);
	}
}
