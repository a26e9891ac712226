/*
 * Stand-in for the framework's AsyncExecutor: runs named tasks on background threads and hands their result
 * (or failure) to a handler, on the task's thread.
 */
package com.ralretia.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncExecutor {
	private static final Logger log = LoggerFactory.getLogger(AsyncExecutor.class);

	public interface AsyncRunnable {
		Object run(String taskName) throws Exception;
	}

	public interface AsyncHandler {
		void handleResult(String taskName, Object result);

		void handleException(String taskName, Throwable error);
	}

	private static final AsyncExecutor fInstance = new AsyncExecutor();

	private final ExecutorService fExecutor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "async");
		t.setDaemon(true);
		return t;
	});

	public static AsyncExecutor getInstance() {
		return fInstance;
	}

	public void execute(final String taskName, final AsyncRunnable task, final AsyncHandler handler) {
		fExecutor.execute(() -> {
			Object result;
			try {
				result = task.run(taskName);
			} catch (Throwable t) {
				log.debug("task {} failed", taskName, t);
				if (handler != null) {
					handler.handleException(taskName, t);
				}
				return;
			}
			if (handler != null) {
				handler.handleResult(taskName, result);
			}
		});
	}
}
