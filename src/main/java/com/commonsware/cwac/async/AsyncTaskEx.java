/*
 * Runs doInBackground on a shared thread pool and hands the result to onPostExecute through a
 * shared Handler. execute moves status from PENDING to RUNNING, calls onPreExecute on the caller's
 * thread, stores the arguments in the worker and submits the future. The future's done() then
 * posts to InternalHandler, which calls onPostExecute and sets FINISHED. Each instance can be
 * executed once.
 */
package com.commonsware.cwac.async;

import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AsyncTaskEx {

	private static final LinkedBlockingQueue<Runnable>	poolWorkQueue;
	private static final ThreadFactory					threadFactory;
	private static final ThreadPoolExecutor				executor;
	final static InternalHandler						sHandler;
	static {
		poolWorkQueue = new LinkedBlockingQueue<Runnable>();
		threadFactory = Executors.defaultThreadFactory();
		// The queue is unbounded, so ThreadPoolExecutor never starts threads beyond the 5 core
		// ones; the maximum of 10 and the 10-second keep-alive never take effect.
		executor = new ThreadPoolExecutor(5, 10, 10L, TimeUnit.SECONDS, poolWorkQueue, threadFactory);
		// Handler() binds to the looper of the thread that first loads this class, and
		// onPostExecute runs on that thread.
		sHandler = new InternalHandler();
	}

	volatile Status								status;
	private final WorkerCallable				worker;
	private final FutureTask					future;

	{
		status = Status.PENDING;
		worker = new WorkerCall(this);
		future = new TaskFuture(this, worker);
	}

	protected abstract Object doInBackground(Object... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	public final AsyncTaskEx execute(Object... params) {
		if (status != Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
			default:
				break;
			}
		}
		status = Status.RUNNING;
		onPreExecute();
		// Submitting to the executor happens after this write, which makes params visible to the
		// pool thread.
		worker.params = params;
		executor.execute(future);
		return this;
	}

}
