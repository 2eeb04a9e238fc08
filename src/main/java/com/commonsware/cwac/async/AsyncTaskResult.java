/*
 * Pairs a task with the data array posted to InternalHandler.
 */
package com.commonsware.cwac.async;

final class AsyncTaskResult {
	final AsyncTaskEx task;
	final Object data[];
	
	AsyncTaskResult(AsyncTaskEx asynctask, Object...result){
		super();
		task = asynctask;
		data = result;
	}
}
