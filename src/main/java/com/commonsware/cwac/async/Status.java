package com.commonsware.cwac.async;

/**
 * A task moves only forward: PENDING, then RUNNING, then FINISHED.
 */
public enum Status {
    /**
		 * Indicates that the task has not been executed yet.
		 */
	PENDING,
    /**
		 * Indicates that the task is running.
		 */
	RUNNING,
    /**
		 * Indicates that {@link AsyncTaskEx#onPostExecute} has finished.
		 */
	FINISHED;
}
