/*
 * Carries the count returned by the list parser together with the parsed items and the request
 * status.
 */
package de.lanvovik.squeezer;

import java.util.ArrayList;

/** A list result. */
public final class ListResult
extends Response
{
	private int count;
	private ArrayList items;
	
	public ListResult(int count, ArrayList aItems, int code, String message)
	{ super(code,message);
	  this.count= count;
	  this.items= aItems;
	}
	
	public final int getCount()
	{ return count;
	}
	
	public final ArrayList getItems()
	{ return items;
	}
}
