/*
 * Android Service that tracks running operations and hands them to the shared executor. submit
 * binds to the service, starting it if needed, then wraps the operation's listener so the
 * operation joins the service's list when it starts and leaves it when it ends, before the
 * caller's own listener runs. findOperation searches that list by serial. The static instance is
 * assigned only when a binding connects, so lookups return null until then.
 */
package mao.filebrowses.operations;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowses.ui.BaseApp;

/**
 * Service that runs file operations.
 */
public class OperationService extends Service {

    /**
     * Assigned in onServiceConnected from the binder, not in onCreate, so it stays null until the
     * first binding completes.
     */
    @SuppressLint("StaticFieldLeak")
    static OperationService instance;

    private LocalBinder binder;

    /**
     * Changed only from the wrapped listener callbacks, which Operation delivers on the main
     * thread.
     */
    final List<Operation> operations = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder();
        // Binding to itself here is what first assigns instance; the callback does nothing.
        bindAndNotify(OperationService::onServiceReady);
    }

    /**
     * Callback when service is bound.
     */
    public interface ServiceCallback {
        void onBinder(OperationService service);
    }

    /**
     * Find a running operation by serial number.
     */
    public static <T extends Operation> T findOperation(int serial) {
        OperationService s = instance;
        if (s != null) {
            for (Operation task : s.operations) {
                if (task.serial == serial) {
                    return (T) task;
                }
            }
        }
        return null;
    }

    /**
     * Bind to the service (starting it if needed) and invoke callback.
     */
    private static void bindAndNotify(ServiceCallback callback) {
        OperationService s = instance;
        // With instance already set, the callback runs at once on the caller's thread; otherwise
        // it runs later, in onServiceConnected.
        if (s == null) {
            BaseApp app = BaseApp.getInstance();
            Intent intent = new Intent(app, OperationService.class);
            app.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    instance = ((LocalBinder) iBinder).getService();
                    if (callback != null) {
                        callback.onBinder(instance);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            }, BIND_AUTO_CREATE);
        } else if (callback != null) {
            callback.onBinder(s);
        }
    }

    /**
     * Submit an operation to be executed by the service.
     */
    public static <T extends Operation> void submit(Operation<T> task) {
        bindAndNotify(service -> {
            // The caller's listener is captured before it is replaced, so it still runs after the
            // list bookkeeping.
            TaskListener<T> local = task.listener;
            task.listener = new TaskListener<T>() {
                @Override
                public void onStart(T operation) {
                    if (instance != null) {
                        instance.operations.add(operation);
                    }
                    if (local != null) {
                        local.onStart(operation);
                    }
                }

                @Override
                public void onEnd(T operation) {
                    if (instance != null) {
                        instance.operations.remove(operation);
                    }
                    if (local != null) {
                        local.onEnd(operation);
                    }
                }
            };
            // The task runs only after the wrapper is in place, so START always reaches the
            // wrapper.
            OperationExecutor.getInstance().executor.execute(task);
        });
    }

    private static void onServiceReady(OperationService service) {
    }

    final class LocalBinder extends Binder {
        OperationService getService() {
            return OperationService.this;
        }
    }
}
