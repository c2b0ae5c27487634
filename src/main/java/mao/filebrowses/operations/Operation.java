/*
 * Base for background file operations run as Runnables: run() calls doInBackground on a worker
 * thread, while setState and the post methods wrap updates in Messages for a main-looper Handler.
 * That Handler writes the public fields and fires data-binding change notifications, so bound
 * views only see changes on the main thread. The listener's onStart and onEnd also go through the
 * Handler, so they run on the main thread in posting order. A process-wide serial given at
 * construction defines equality and hashing.
 */
package mao.filebrowses.operations;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

public abstract class Operation<T extends Operation> extends androidx.databinding.BaseObservable implements Runnable {

    /**
     * Only touched through the synchronized nextSerial, so operations built on different threads
     * never get the same serial.
     */
    private static int serialCounter;

    public TaskListener<T> listener;

    public int serial;

    /**
     * Volatile because run() writes it on the worker thread while other threads read it; a change
     * is only posted when the value differs.
     */
    public volatile OperationState state = OperationState.READY;

    private void setState(OperationState state) {
        if (this.state != state) {
            this.state = state;
            Message message = handler.obtainMessage(MSG_WHAT_STATE);
            message.obj = state;
            message.sendToTarget();
        }
    }

    /**
     * The pre-increment makes the first serial 1.
     */
    private static synchronized int nextSerial() {
        return ++serialCounter;
    }

    public Operation() {
        serial = nextSerial();
    }

    public final void postTitle(String title) {
        Message message = handler.obtainMessage(MSG_WHAT_TITLE);
        message.obj = title;
        message.sendToTarget();
    }

    protected abstract void doInBackground() throws IOException;

    /**
     * Only arg1 is carried, and the handler drops a value equal to the current progress, so
     * repeating a value causes no rebinding.
     */
    public final void postProgress(int progress) {
        Message message = handler.obtainMessage(MSG_WHAT_PROGRESS);
        message.arg1 = progress;
        message.sendToTarget();
    }

    public final void postCurrentFile(String fileName) {
        Message message = handler.obtainMessage(MSG_WHAT_CURRENT_FILE);
        message.obj = fileName;
        message.sendToTarget();
    }

    public abstract void cancel();

    /**
     * Posts a change notification for the bindable field brId to the main thread.
     */
    public final void postInfo(int brId) {
        Message message = handler.obtainMessage(MSG_WHAT_INFO);
        message.arg1 = brId;
        message.sendToTarget();
    }

    public final void postCurrentDirectory(String directory) {
        Message message = handler.obtainMessage(MSG_WHAT_CURRENT_DIRECTORY);
        message.obj = directory;
        message.sendToTarget();
    }

    public abstract int getType();

    public final Exception getException() {
        return exception;
    }

    public String currentDirectory;
    public String title;
    public String currentFile;
    public String path;
    public int progress;

    /**
     * Set by run() when doInBackground throws an Exception; whether it is null decides between
     * COMPLETE and FAILED.
     */
    protected volatile Exception exception;

    final static int MSG_WHAT_START = 0;
    final static int MSG_WHAT_END = 1;
    final static int MSG_WHAT_PROGRESS = 2;
    final static int MSG_WHAT_TITLE = 3;
    final static int MSG_WHAT_CURRENT_FILE = 4;
    final static int MSG_WHAT_CURRENT_DIRECTORY = 5;
    public static final int MSG_WHAT_PATH = 6;
    final static int MSG_WHAT_INFO = 7;

    final static int MSG_WHAT_STATE = 100;

    // Applies posted updates on the main thread and notifies data binding
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each case stores the message payload in its field before notifying, so a bound view
            // reading the field sees the new value.
            switch (msg.what) {
                case MSG_WHAT_START:
                    if (listener != null)
                        listener.onStart((T) Operation.this);
                    break;
                case MSG_WHAT_END:
                    if (listener != null)
                        listener.onEnd((T) Operation.this);
                    break;
                case MSG_WHAT_PROGRESS:
                    int current = msg.arg1;
                    // Example: postProgress(40) twice stores 40 and notifies once; the second
                    // message finds progress already 40 and does nothing.
                    if (progress != current) {
                        progress = current;
                        notifyPropertyChanged(79);
                    }
                    break;
                case MSG_WHAT_TITLE:
                    title = (String) msg.obj;
                    notifyPropertyChanged(55);
                    break;
                case MSG_WHAT_CURRENT_FILE:
                    currentFile = (String) msg.obj;
                    notifyPropertyChanged(56);
                    break;
                case MSG_WHAT_CURRENT_DIRECTORY:
                    currentDirectory = (String) msg.obj;
                    notifyPropertyChanged(58);
                    break;
                case MSG_WHAT_PATH:
                    path = (String) msg.obj;
                    notifyPropertyChanged(50);
                    break;
                case MSG_WHAT_INFO:
                    notifyPropertyChanged(msg.arg1);
                    break;
                case MSG_WHAT_STATE:
                    notifyPropertyChanged(19);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass() check keeps operations of different subclasses unequal; within one class,
        // the serial alone decides.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Operation anotherTask = (Operation) obj;
        if (serial == anotherTask.serial) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return serial;
    }

    @Override
    public final void run() {
        // Lowers the worker thread's priority so file work yields to the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // RUNNING is posted before START through the same Handler, so the binding hears of the
        // state before onStart runs.
        setState(OperationState.RUNNING);
        handler.sendEmptyMessage(MSG_WHAT_START);
        try {
            doInBackground();
        } catch (Exception e) {
            exception = e;
        } catch (Throwable e) {
            // Errors such as OutOfMemoryError mark the operation FAILED and still end it, so onEnd
            // is called and the operation leaves the running list before the error propagates.
            setState(OperationState.FAILED);
            handler.sendEmptyMessage(MSG_WHAT_END);
            throw e;
        }
        // The state is set before END is sent, so onEnd sees COMPLETE or FAILED.
        setState(exception == null ? OperationState.COMPLETE : OperationState.FAILED);
        handler.sendEmptyMessage(MSG_WHAT_END);
    }
}
