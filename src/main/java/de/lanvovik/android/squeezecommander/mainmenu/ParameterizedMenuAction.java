/*
 * Menu action that holds an ordered list of parameter arrays, and the first array also serves as
 * the command list. setInput rewrites placeholder entries in those arrays in place with the given
 * input.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class ParameterizedMenuAction extends MenuItem2
{
	/**
	 * Each element is a String[]; addParams never stores a null array.
	 */
	private ArrayList params2;
	private String title;

	public ParameterizedMenuAction(String title)
	{
		// The title goes only to MenuItem2. getTitle returns the separate field set by setTitle,
		// which starts out null.
		super(2, null, title, null, null);
		this.params2 = new ArrayList();
	}

	public ParameterizedMenuAction()
	{
		this(null);
	}

	public ParameterizedMenuAction(String title, String[]... params) {
		this(title);

		if(params != null) {
			for(String[] p : params) {
				this.addParams(p);
			}
		}
	}

	public final void addParams(String[] params2)
	{
		if(params2 != null)
			this.params2.add(params2);
	}

	public final String[] getCommands() {
		return this.getParam(0);
	}

	/**
	 * Always null; parameters are reached through getParam and getParamCount instead.
	 */
	public final String[] getParams() {
		return null;
	}

	public final String[] getParam(int index) {
		return index >= 0 && index < this.params2.size() ? (String[])this.params2.get(index) : null;
	}

	public final int getParamCount()
	{
		return this.params2.size();
	}

	/**
	 * Only the first placeholder in each array is replaced, and the arrays are changed in place.
	 * "x:__INPUT__" becomes the bare input. "search:__TAGGEDINPUT__" with input "abc" becomes
	 * "search:abc".
	 */
	public final void setInput(String input) {
		String param;
		
		Log.d("MenuAction", "Setting DO input to " + input);
		if(this.params2 != null) {
			for(Iterator params2It = this.params2.iterator(); params2It.hasNext();) {
				String[] paramsArr = (String[])params2It.next();
				for(int i = 0; i < paramsArr.length; i++) {
					param = paramsArr[i];
					if(param.endsWith(":__INPUT__")) {
						paramsArr[i] = input;
						Log.d("MenuAction", "param is now " + paramsArr[i]);
						break;
					}

					if(param.endsWith(":__TAGGEDINPUT__")) {
						paramsArr[i] = param.substring(0, param.indexOf(":") + 1) + input;
						Log.d("MenuAction", "param is now " + paramsArr[i]);
						break;
					}
				}
			}
		}
	}

	public final ParameterizedMenuAction setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public final String getTitle() {
		return this.title;
	}
}
