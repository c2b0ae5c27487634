/*
 * Lazily builds one process-wide thread pool for operations, sized to the processor count read at
 * class load; the unbounded queue makes extra tasks wait, never be rejected.
 */
package mao.filebrowses.operations;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OperationExecutor {

    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    private static int poolSize = Runtime.getRuntime().availableProcessors();

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    private static volatile OperationExecutor instance;

    final ThreadPoolExecutor executor;

    private OperationExecutor() {
        // Core and maximum size are equal, so the one-second keep-alive never shrinks the pool.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 1, KEEP_ALIVE_UNIT, queue);
    }

    public static OperationExecutor getInstance() {
        if (instance == null) {
            synchronized (OperationExecutor.class) {
                if (instance == null) {
                    instance = new OperationExecutor();
                }
            }
        }
        return instance;
    }
}
