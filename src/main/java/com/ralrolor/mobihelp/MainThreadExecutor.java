/*
 * Queues each task on the main thread's message queue, so execute() returns at once and the tasks
 * run later in the order they were submitted.
 */
package com.ralrolor.mobihelp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs the given tasks on the main thread. May be created on a thread without a Looper.
 */
public class MainThreadExecutor implements Executor {

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void execute(Runnable command) {
		handler.post(command);
	}
}
