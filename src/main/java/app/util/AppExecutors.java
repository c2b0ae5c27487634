package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's threads: the main thread, one thread for disk work and a pool for the rest. Listing
 * results are applied to bound lists on the main thread, so they stay in order.
 */
public final class AppExecutors {
	public final Executor mainThread;
	public final Executor diskIO;
	public final Executor backgroundExecutor;

	public AppExecutors() {
		Handler handler = new Handler(Looper.getMainLooper());
		mainThread = handler::post;
		// One thread, so disk tasks run one at a time in the order they were submitted.
		diskIO = Executors.newSingleThreadExecutor();
		// Three threads, so tasks here may run at the same time and finish in any order.
		backgroundExecutor = Executors.newFixedThreadPool(3);
	}
}
