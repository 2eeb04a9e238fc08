/*
 * Ties a SeekBar to a slider item: while dragging, a label shows offset plus progress, and on
 * release the item's "do" action is sent with that value filled into its commands.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.widget.SeekBar;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.format.json.model.JsonItem;

final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

	private BrowseAdapter owner;
	private JsonItem item;
	private int offset;
	private TextView valueLabel;

	SliderChangeListener(BrowseAdapter outer, JsonItem item, int offset, TextView valueLabel) {
		this.owner = outer;
		this.item = item;
		this.offset = offset;
		this.valueLabel = valueLabel;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		if (owner.listener != null) {
			JsonItem item = this.item;
			// offset shifts the bar's progress to the item's value, e.g. offset 1 and progress 4
			// give 5.
			int position = offset + seekBar.getProgress();
			MenuItem2 action = MenuItemHelper.createActionItem(null, item, "do");

			if (action != null) {
				String[] commands = action.getCommands();
				if (commands != null && commands.length != 0) {
					for (int i = 0; i < commands.length; i++) {
						if (commands[i] != null && commands[i].startsWith("valtag:")) {
							// The greedy pattern strips everything up to the last colon before
							// appending the value: "valtag:volume" at 40 becomes "volume:40".
							commands[i] = commands[i].replaceFirst(".*:", "") + ":" + position;
						}
					}
				} else {
					// An action without commands is replaced by null, and null is what gets sent.
					action = null;
				}
			}

			owner.listener.onMenuItem(action);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		valueLabel.setText(Strings.getFormattedString(R.string.CURRENT_VALUE_X, offset+progress));
	}
}
