/*
 * Abstract base holding one public untyped value, set directly or through the constructor.
 */
package de.lanvovik.android.squeezecommander.menu;

public abstract class ValueHolder 
{
	// Member Variables
	public Object value;
	
	// Construction
	public ValueHolder(){};
	
	public ValueHolder(Object value) 
	{
		this.value = value;
	}
}
