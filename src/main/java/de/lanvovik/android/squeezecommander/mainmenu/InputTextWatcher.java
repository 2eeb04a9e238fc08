/*
 * Copies each edit of a text field into a JSON form as "initialText", keeping the form current
 * while the user types.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.text.Editable;
import android.text.TextWatcher;

import de.lanvovik.format.json.model.ActionException;
import de.lanvovik.format.json.model.JsonItem;

final class InputTextWatcher implements TextWatcher {
	JsonItem form;
	
	public InputTextWatcher(JsonItem form) {
		super();
		this.form = form;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		try {
    		// The value goes into the nested "input" item when the form has one, otherwise onto
    		// the form itself; an ActionException is only printed.
    		if (form.has("input")) {
    		  form.getItem("input").put("initialText", s.toString());
    		} else {
    		  form.put("initialText", s.toString());
    		}
    	} catch (ActionException e) {
    		e.printStackTrace();
    	}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}
}
