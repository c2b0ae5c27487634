package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's threads: the main thread, one thread for disk work, one for listing results (so they
 * stay in order) and a pool for the rest.
 */
public final class AppExecutors {
	public final Executor mainThread;
	public final Executor diskIO;
	public final Executor networkIO;
	public final Executor backgroundExecutor;

	public AppExecutors() {
		Handler handler = new Handler(Looper.getMainLooper());
		mainThread = handler::post;
		diskIO = Executors.newSingleThreadExecutor();
		networkIO = Executors.newSingleThreadExecutor();
		backgroundExecutor = Executors.newFixedThreadPool(3);
	}
}
