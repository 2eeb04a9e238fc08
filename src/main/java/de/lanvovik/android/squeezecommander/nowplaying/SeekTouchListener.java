/*
 * Connects the main progress bar to the spanning layout through beginSeek and endSeek. Each touch
 * gesture calls begin when it starts and end when the finger lifts. The progress values passed in
 * are never read here.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.widget.SeekBar;

/**
 * {@link SeekBar.OnSeekBarChangeListener} for the main progress view
 *
 */
final class SeekTouchListener implements SeekBar.OnSeekBarChangeListener {
	private MainActivity activity;
	
	SeekTouchListener(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Intermediate progress is ignored. Only touch start and release bracket the seek on the
	 * spanning layout, begin then end.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		activity.spanningLayout.beginSeek();
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		activity.spanningLayout.endSeek();
	}
}
