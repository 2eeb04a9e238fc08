/*
 * Each run calls Helper.removeDialog with the same stored activity and code, so running it twice
 * repeats the removal.
 */
package de.lanvovik.android.squeezecommander.util;

import android.app.Activity;

/**
 * Carries the activity and dialog code so the dialog can be removed later from a Runnable.
 */
final class RemoveDialogRunnable implements Runnable {

	private Activity activity;
	private int code;
	
	RemoveDialogRunnable(Activity activity, int code) {
		this.activity = activity;
		this.code = code;
	}
	
	@Override
	public final void run() {
		Helper.removeDialog(activity, code);
	}

}
