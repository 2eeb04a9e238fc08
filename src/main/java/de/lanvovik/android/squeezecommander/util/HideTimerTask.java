/*
 * Background countdown that polls every 100 ms until a movable deadline passes, then on the UI
 * thread marks itself finished and hides the overlay popup; the read-write lock guards the
 * deadline between that polling and extendDeadline.
 */
package de.lanvovik.android.squeezecommander.util;

import android.os.AsyncTask;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class HideTimerTask extends AsyncTask<Void, String, Void> {

	boolean finished = false;
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private long deadline = 0;

	@Override
	protected final Void doInBackground(Void... params) {
		return waitForDeadline();
	}

	@Override
	protected final void onPostExecute(Void result) {
		finished = true;
		OverlayPopup.hide();
	}

	protected HideTimerTask(int interval) {
		extendDeadline(1500);
	}

	private Void waitForDeadline() {
		boolean stop = false;

		while (!stop) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			lock.readLock().lock();

			stop = System.currentTimeMillis() > deadline;

			lock.readLock().unlock();
		}

		return null;
	}

	protected final void extendDeadline(long delta) {
		lock.writeLock().lock();

		// Max keeps the deadline from moving earlier: at now=1000 with deadline 3000, a delta of
		// 1500 leaves 3000.
		deadline = Math.max(deadline, System.currentTimeMillis() + delta);

		lock.writeLock().unlock();
	}

}
