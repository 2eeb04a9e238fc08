/*
 * Adds a mutable payload to the status held by Response; the payload's type depends on the
 * producer, such as a buffered HTTP stream, a JSON parser placed at the result, or a parsed value.
 */
package de.lanvovik.squeezer;

public final class CommandResult extends Response
{
	private Object payload;
	
	public CommandResult(byte unused) {
		this();
	}
	
	public CommandResult() {
		this(null, 0, null);
	}
	
	public CommandResult(Object payload, Response statusSource) {
		this(payload, statusSource.getCode(), statusSource.getMessage());
	}
	
	public CommandResult(Object payload, int code, String message) {
		super(code, message);
		this.payload = payload;
	}
	
	public final Object getPayload() {
		return payload;
	}
	
	public final void setPayload(Object payload) {
		this.payload = payload;
	}
	
}
