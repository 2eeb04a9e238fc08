/*
 * Converts the picked time to seconds as hours times 3600 plus minutes times 60, so 7:30 gives
 * 27000. It runs the node's do action with that number as input, and does nothing if the node has
 * no do action.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import de.lanvovik.format.json.model.JsonItem;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	private FlatMenu menu;
	private JsonItem node;

	TimeSetListener(FlatMenu menu, JsonItem node) {
		this.menu = menu;
		this.node = node;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
		int seconds = hourOfDay * 60*60 + minutes * 60;
		MenuItem2 nodeDo = MenuItemHelper.createActionItem(null, this.node, "do");
		if (nodeDo!=null) {
			nodeDo.setInput(""+seconds);
			this.menu.openActionWithHistory(false, Boolean.valueOf(true), nodeDo);
		}
	 }
}
