/*
 * Base status of every connector reply: a numeric code, a message and optional string extras such
 * as the JSON-RPC error text.
 */
package de.lanvovik.squeezer;

import java.util.HashMap;

/** Request state information. */
public abstract class Response
{
	private HashMap extras= new HashMap();
	private int code;
	private String message;
	
	public Response(int code, String message)
	{ this.code= code;
	  this.message= message;
	}
	
	public final String getMessage()
	{ return message;
	}
	
	/** Gets the code of this result.
	 * @return Currently 0=OK
	 * 1=connection or I/O problem
	 * 2=authorization required
	 * 3=not initialized
	 * 4=no result
	 */
	public final int getCode() {
		return code;
	}
	
	public final void putExtra(String name, String value) {
		// A null value removes the key, so extras never hold null values.
		if (value!=null)
			extras.put(name,value);
		else
			extras.remove(name);
	}
	
	/** Aux. method for copying a CommandResult status. Does not copy payload. */
	public final void copyStatusFrom(CommandResult other) {
		// Extras are not copied, only code and message.
		this.code= ((Response)other).code;
		this.message= ((Response)other).message;
	}
	
}
