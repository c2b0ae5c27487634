/*
 * A one-shot future whose value is supplied by set, which releases every thread waiting in get
 * through a single-count latch. It cannot be cancelled.
 */
package app.util.async;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class SettableFuture<T> implements Serializable, Future<T> {
    private volatile T value;
    private final CountDownLatch latch = new CountDownLatch(1);

    public SettableFuture() {
    }

    public SettableFuture(T value) {
        this.value = value;
    }

    public final void set(T value) {
        this.value = value;
        latch.countDown();
    }

    @Override
    public final boolean isDone() {
        return value != null;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final T get() throws InterruptedException {
        latch.await();
        return value;
    }

    @Override
    public final T get(long timeout, TimeUnit unit) throws InterruptedException {
        // The latch's timeout result is not checked, so when the wait times out this returns
        // whatever value holds, possibly null.
        latch.await(timeout, unit);
        return value;
    }
}
