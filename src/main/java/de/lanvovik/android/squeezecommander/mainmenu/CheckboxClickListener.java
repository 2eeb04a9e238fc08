/*
 * Turns a click on a checkbox-style ToggleButton into an "on" or "off" action for the item and
 * hands it to the owning adapter's listener; nothing happens while that listener is null.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;
import android.widget.ToggleButton;

import de.lanvovik.format.json.model.ActionException;
import de.lanvovik.format.json.model.JsonItem;

final class CheckboxClickListener implements View.OnClickListener {

	private BrowseAdapter owner;

	private ToggleButton toggle;

	private JsonItem item;

	CheckboxClickListener(BrowseAdapter outer, ToggleButton toggle, JsonItem item) {
		this.owner = outer;
		this.toggle = toggle;
		this.item = item;
	}

	@Override
	public void onClick(View button) {
		// A ToggleButton flips its own checked state before onClick runs, so this already holds
		// the new value.
		boolean nw = toggle.isChecked();

		if (owner.listener != null) {
			try {
				item.setString("checkbox", nw ? "1" : "0");
			} catch (ActionException e) {
				e.printStackTrace();
			}
			MenuItem2 action = MenuItemHelper.createActionItem(null, item, nw ? "on" : "off");
			owner.listener.onMenuItem(action);
		}
	}
}
