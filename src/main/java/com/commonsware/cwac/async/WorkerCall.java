/*
 * Callable run on the pool thread: it sets the thread's nice value to 10, which on Android is
 * below default priority, then calls doInBackground with the stored params.
 */
package com.commonsware.cwac.async;

import android.os.Process;

final class WorkerCall extends WorkerCallable {
	private AsyncTaskEx	task;

	WorkerCall(AsyncTaskEx asynctask) {
		super();
		task = asynctask;
	}

	@Override
	public final Object call() {
		Process.setThreadPriority(10);
		return task.doInBackground(params);
	}
}
