/*
 * Ties the track-progress seek bar to the activity. It keeps the shown time in step while
 * dragging, pauses layout updates during a drag and sends the final position as a seek to the
 * current player's master.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.widget.SeekBar;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Helper;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	private MainActivity activity;
	
	ProgressSeekListener(MainActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // only the user's move is a new time; a change from the code (setMax) keeps the status's time
        if (fromUser) activity.currentTime = progress;
        activity.timeView.setText(Helper.formatDuration(activity.currentTime));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // The flag and the paused updates keep status refreshes from moving the bar while the user
        // drags it.
        activity.seekInProgress = true;
        activity.spanningLayout.pauseUpdates();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Updates resume before the seek is sent, so the next status can show the new position.
        activity.seekInProgress = false;
        activity.spanningLayout.resumeUpdates();
        try {
            if (SqueezeCommander.getCurrentPlayerEntry() != null) {
                // The seek goes to the master of the current entry, so synced players follow it.
                // The entry is fetched twice, so it can still change between the check and the
                // use. Any exception from this is swallowed.
                SqueezeCommander.getCurrentPlayerEntry().getMaster().sendSeekTo(seekBar.getProgress());
            }
        }
        catch (Exception e) {
            // ignored
        }
    }
	
}
