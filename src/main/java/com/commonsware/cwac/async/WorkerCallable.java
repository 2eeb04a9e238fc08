/*
 * Base Callable holding the params array that execute assigns before submission.
 */
package com.commonsware.cwac.async;

import java.util.concurrent.Callable;

abstract class WorkerCallable implements Callable {
	Object[] params;

	WorkerCallable() {
		
	}
}
