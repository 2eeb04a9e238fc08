/*
 * FutureTask whose done() hook runs once the worker finishes or the future is cancelled, and posts
 * the outcome to AsyncTaskEx.sHandler. A result goes out as what 1 with data[0] holding it. A
 * cancellation goes out as what 3 with a null data array. A failure in doInBackground is rethrown
 * as a RuntimeException carrying the cause.
 */
package com.commonsware.cwac.async;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class TaskFuture extends FutureTask {

	private AsyncTaskEx	task;

	TaskFuture(AsyncTaskEx asynctask, Callable callable) {
		super(callable);
		task = asynctask;
	}

	protected final void done() {
		Object result = null;
		try {
			result = get();
		} catch (InterruptedException e) {
			// An interrupt is only logged; result stays null and is still posted as what 1.
			Log.w("AsyncTaskEx", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			AsyncTaskEx.sHandler.obtainMessage(3, new AsyncTaskResult(task, (null))).sendToTarget();
			return;
		} catch (Throwable t) {
			throw new RuntimeException("An error occured while executing doInBackground()", t);
		}
		AsyncTaskEx.sHandler.obtainMessage(1, new AsyncTaskResult(task, new Object[] { result })).sendToTarget();
	}
}
