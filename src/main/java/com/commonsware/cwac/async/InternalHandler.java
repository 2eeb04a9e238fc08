/*
 * Runs on the looper thread. For what 1 it passes data[0] to onPostExecute and then marks the task
 * FINISHED; it ignores every other code.
 */
package com.commonsware.cwac.async;

import android.os.Handler;
import android.os.Message;

final class InternalHandler extends Handler {
	 InternalHandler() {
		
	}

	@Override
	public final void handleMessage(Message msg) {
		AsyncTaskResult asyncTaskResult;
		asyncTaskResult = (AsyncTaskResult) msg.obj;
		switch (msg.what) {
		case 1:
			asyncTaskResult.task.onPostExecute(asyncTaskResult.data[0]);
			asyncTaskResult.task.status = Status.FINISHED;
			break;
		default:
			break;
		}
	}
}
