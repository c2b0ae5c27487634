/*
 * Runs one Robolectric test in a fixed order: device qualifiers, then permissions, then the
 * activity's lifecycle, a wait for posted work, and a draw of the decor view saved as a PNG named
 * after the activity's simple class name.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as a user would: builds the activity (MainActivity unless -Dactivity names
 * another), grants the storage permission, lets background work post back, and saves a picture of the window to
 * target/screens/. Run with: mvn test -Dtest=StartApp [-Dactivity=...] [-Dqualifiers=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        // An empty value keeps the default configuration; the qualifiers must be set before the
        // activity is built to shape its resources.
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String name = System.getProperty("activity", "mao.filebrowses.ui.MainActivity");
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup();
        // Each round sleeps 100 ms so background threads can post, then runs what they posted on
        // the main looper; 20 rounds give about two seconds.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = controller.get().getWindow().getDecorView();
        // At least 1 by 1, because createBitmap rejects a zero width or height, which a decor view
        // that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name.substring(name.lastIndexOf('.') + 1) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
