/*
 * Wraps a single named thread that runs submitted tasks one at a time, in submission order.
 * dispose drops queued tasks and interrupts the running one, after which execute ignores new
 * tasks.
 */
package com.garnebex.djcoretrade.transport.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor {

	private static final String _DEFAULT_NAME = TaskExecutor.class.getSimpleName();

	public TaskExecutor() {
		createExecutor(_DEFAULT_NAME);
	}

	public TaskExecutor(String name) {
		createExecutor(name);
	}

	protected ExecutorService mExecutor;
	protected boolean mdisposed;

	public void execute(Runnable task) {
		// Reads the field once into a local, since dispose may set it to null between the check
		// and the submit.
		ExecutorService executor = mExecutor;
		if (executor != null) {
			try {
				executor.submit(task);
			} catch (RejectedExecutionException e) {
				// Executor already shut down; drop the task.
			}
		}
	}

	/**
	 * Repeat calls return early, so the shutdown happens only once.
	 */
	public void dispose() {
		if (this.mdisposed) return;
		this.mdisposed = true;
		mExecutor.shutdownNow();
		mExecutor = null;
	}

	private void createExecutor(final String name) {
		mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, name);
			}
		});
	}

}
