package mao.filebrowses;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Constructor;

import mao.filebrowses.operations.OperationService;
import mao.filebrowses.ui.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Base of the tests that start the app as a user would: storage permission granted, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /**
     * Grants the storage permission, provides OperationService to the app's bindService as the
     * system would, starts MainActivity and waits until its folder is listed.
     */
    protected static MainActivity startMain() {
        return startMainController().get();
    }

    /** As startMain, giving the controller that drives the activity's lifecycle (pause, restart...). */
    protected static org.robolectric.android.controller.ActivityController<MainActivity> startMainController() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so it lists the folder rather than asking.
        shadowOf(app).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            OperationService service = Robolectric.buildService(OperationService.class).get();
            // The binder class is nested in OperationService and built here by reflection. Its
            // constructor takes the service, so the app's bindService receives this instance.
            Constructor<?> binder = Class.forName(OperationService.class.getName() + "$LocalBinder")
                    .getDeclaredConstructor(OperationService.class);
            binder.setAccessible(true);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, OperationService.class), (IBinder) binder.newInstance(service));
            // buildService(...).get() runs no lifecycle, so onCreate is called by hand.
            service.onCreate();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        org.robolectric.android.controller.ActivityController<MainActivity> activity =
                Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return activity;
    }

    /** Lets background work finish and post back to the main thread. */
    protected static void idle() {
        // A fixed ten rounds of 50 ms each, about half a second, with no condition to wait on.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The activity the app started last, as Robolectric saw it. */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so a second call sees the next one.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * The folder the app lists at start: BaseApp.externalStorageRoot, fixed when the class loads, while Robolectric
     * gives each test its own external storage directory; emptied of what earlier tests left there, but for the
     * app's cache folder, where the app's first start put its temp store.
     */
    protected static java.io.File storageRoot() {
        java.io.File root = new java.io.File(mao.filebrowses.ui.BaseApp.externalStorageRoot.getPath());
        String cache = RuntimeEnvironment.getApplication().getExternalCacheDir().getName();
        java.io.File[] children = root.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                // The cache folder stays; the app's temp store from its first start is in it.
                if (!child.getName().equals(cache)) deleteTree(child);
            }
        }
        // Recreates the root if it was missing.
        root.mkdirs();
        return root;
    }

    private static void deleteTree(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            // Children first, since a folder must be empty to be deleted.
            for (java.io.File child : children) deleteTree(child);
        }
        file.delete();
    }

    /** The view under root whose text is exactly this, or null. */
    protected static android.view.View findText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a list (the child of its RecyclerView) that shows this text; fails when none does. */
    protected static android.view.View row(android.view.View root, String text) {
        android.view.View view = findText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" shown");
        // Climbs until the parent is the RecyclerView, so the view returned is the whole row.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    /** Waits (bounded, as idleUntil) until the app has started an activity. */
    protected static void awaitStarted() {
        // peek leaves the intent in place for startedActivity to take.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Taps the list row showing this text in the activity's window, as a user would, and waits. */
    protected static void tap(Activity activity, String text) {
        row(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** The file's content as UTF-8 text. */
    protected static String text(File file) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    protected static void idleUntil(java.util.function.BooleanSupplier condition) {
        waitFor("the app", condition);
    }

    /** As idleUntil, naming what is awaited when it times out. */
    protected static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        // The condition is tested before each idle, so one that already holds returns at once;
        // otherwise it polls every 20 ms.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
