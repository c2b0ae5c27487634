/*
 * Tests the image viewer opened from the browser: real PNG files are written with ImageIO into the
 * storage root, one is tapped in MainActivity, and each check waits until the page in sight holds
 * a drawable. The tests check that the pager lists only the folder's images, in the browser's
 * stored sort order and starting at the tapped one, that new VIEW intents switch the shown images,
 * and that a single tap toggles the action bar and the fullscreen flag.
 */
package mao.filebrowses.plugin.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import mao.filebrowses.AppTest;
import mao.filebrowses.R;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.MainActivity;

import org.junit.Test;
import org.tallafen.path.FileEntryFactory;

public class ImageViewerTest extends AppTest {

    /** A real PNG of the given size. */
    static void png(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // One red pixel on black; ImageIO writes PNG data whatever the file's extension.
        image.setRGB(0, 0, 0xFF0000);
        ImageIO.write(image, "png", file);
    }

    private static ImageViewerActivity openViewer(String name) {
        MainActivity main = startMain();
        tap(main, name);
        awaitStarted();
        ImageViewerActivity viewer = startedActivity(main, ImageViewerActivity.class);
        // Waits until the current page has its view and the decoded image set on it.
        idleUntil(() -> shownImage(viewer) != null && shownImage(viewer).getDrawable() != null);
        return viewer;
    }

    private static ViewPager pager(ImageViewerActivity viewer) {
        return viewer.findViewById(R.id.pager);
    }

    private static String title(ImageViewerActivity viewer) {
        return String.valueOf(viewer.getSupportActionBar().getTitle());
    }

    /** The zoom view of the page in sight. */
    private static ImageView shownImage(ImageViewerActivity viewer) {
        ViewPager pager = pager(viewer);
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages attached, so several ImageFragments can have
            // views; menu visibility and the user-visible hint pick out the current one.
            if (page instanceof ImageFragment && page.getView() != null && page.isMenuVisible()
                    && pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
                ImageView image = page.getView().findViewById(R.id.image);
                if (image.getVisibility() == View.VISIBLE || page.getUserVisibleHint()) return image;
            }
        }
        return null;
    }

    @Test
    public void opensTheTappedImageAndSwipesInBrowserOrder() throws Exception {
        File root = storageRoot();
        png(new File(root, "a.png"), 300, 300);
        // b.jpg holds PNG bytes, yet the viewer counts it among the images.
        png(new File(root, "b.jpg"), 10, 10);
        png(new File(root, "c.png"), 100, 100);
        new File(root, "d.txt").createNewFile();
        ImageViewerActivity viewer = openViewer("b.jpg");
        assertEquals("b.jpg", title(viewer));
        // The three images are a, b and c, d.txt being left out; by name, b.jpg is at index 1.
        assertEquals(3, pager(viewer).getAdapter().getCount());
        assertEquals(1, pager(viewer).getCurrentItem());
        assertEquals(View.VISIBLE, shownImage(viewer).getVisibility());
        assertTrue(shownImage(viewer).getDrawable() instanceof BitmapDrawable);

        pager(viewer).setCurrentItem(2);
        idle();
        assertEquals("c.png", title(viewer));

        // sorted by size in the browser (as its sort menu stores it), the viewer pages by size
        BaseApp.getInstance().getPreferences().edit().putInt("file_sort_type", 4).commit();
        viewer = openViewer("c.png");
        assertEquals(1, pager(viewer).getCurrentItem());
        pager(viewer).setCurrentItem(0);
        idle();
        assertEquals("b.jpg", title(viewer));
        pager(viewer).setCurrentItem(2);
        idle();
        assertEquals("a.png", title(viewer));
    }

    @Test
    public void imagesOpenedInTheOpenViewerAreShown() throws Exception {
        File root = storageRoot();
        png(new File(root, "a.png"), 20, 20);
        File other = new File(root, "other");
        other.mkdir();
        png(new File(other, "o.png"), 20, 20);
        png(new File(other, "p.png"), 20, 20);
        ImageViewerActivity viewer = openViewer("a.png");
        assertEquals("a.png", title(viewer));

        // an image of another folder, at the same place in its folder
        File o = new File(other, "o.png");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(viewer,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(o)).putExtra("file", (Parcelable) FileEntryFactory.fromPath(o.getPath())));
        waitFor("o.png shown", () -> "o.png".equals(title(viewer)));
        // one image by its path alone
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(viewer,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(other, "p.png"))));
        waitFor("p.png shown", () -> "p.png".equals(title(viewer)));
        assertEquals(1, pager(viewer).getAdapter().getCount());
    }

    @Test
    public void tapTogglesTheBars() throws Exception {
        png(new File(storageRoot(), "p.png"), 40, 40);
        ImageViewerActivity viewer = openViewer("p.png");
        assertTrue(viewer.getSupportActionBar().isShowing());
        tapView(shownImage(viewer));
        assertFalse(viewer.getSupportActionBar().isShowing());
        // Hiding the bars also sets the fullscreen flag on the decor view; the second tap clears
        // it again.
        assertTrue((viewer.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        tapView(shownImage(viewer));
        assertTrue(viewer.getSupportActionBar().isShowing());
        assertEquals(0, viewer.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    private static void tapView(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the view's centre, a tap short enough to count as a click.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by 500 ms passes the gesture detector's double-tap timeout, so
        // the single tap is confirmed.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
    }
}
