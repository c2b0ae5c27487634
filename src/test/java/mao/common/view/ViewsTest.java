package mao.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.ui.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The shared views as the main screen uses them. */
public class ViewsTest extends ScreenTest {

    /** Runs the toolbar's show or hide animation to its end. */
    private static void animate() {
        // Advancing the clock one second ends the animation; idle then runs what it posted.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        idle();
    }

    private List<Integer> bottomItems() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < bar().bottomToolbar.getMenu().size(); i++) ids.add(bar().bottomToolbar.getMenu().getItem(i).getItemId());
        return ids;
    }

    @Test
    public void bottomToolbarShowsAndHidesWithItsMenu() throws Exception {
        file("a.txt", "a");
        file("b.zip", "b");
        start();
        BottomToolbar bottom = bar().bottomToolbar;
        // The toolbar is gone until something is selected.
        assertEquals(View.GONE, bottom.getVisibility());

        // a selection shows the selection menu; the divider goes while it is up
        longPress("a.txt");
        animate();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, bar().divider.getVisibility());
        assertTrue(bottomItems().contains(R.id.bottom_action_delete));
        assertTrue(bottomItems().contains(R.id.bottom_action_open_with));
        // a.txt alone is not an archive.
        assertTrue("only archives extract", !bottomItems().contains(R.id.bottom_action_unarchive));
        // the selection reports each entry added or removed once, by its key
        List<String> changed = new ArrayList<>();
        tab().selectedEntries.addOnMapChangedCallback(new androidx.databinding.ObservableMap.OnMapChangedCallback<
                androidx.databinding.ObservableMap<mao.filebrowses.ui.browser.FileEntry, mao.filebrowses.ui.browser.FileEntry>,
                mao.filebrowses.ui.browser.FileEntry, mao.filebrowses.ui.browser.FileEntry>() {
            @Override
            public void onMapChanged(androidx.databinding.ObservableMap<mao.filebrowses.ui.browser.FileEntry,
                    mao.filebrowses.ui.browser.FileEntry> map, mao.filebrowses.ui.browser.FileEntry key) {
                // A null key is recorded as "(cleared)", so a clear would show up in the list.
                changed.add(key == null ? "(cleared)" : key.path);
            }
        });
        tapFile("b.zip");
        // With two entries selected, open-with is gone.
        assertTrue("not for two", !bottomItems().contains(R.id.bottom_action_open_with));
        tapFile("a.txt");
        // Tapping a.txt again deselects it, leaving the archive b.zip alone.
        assertTrue(bottomItems().contains(R.id.bottom_action_unarchive));
        // One report per change: b.zip added, then a.txt removed.
        assertEquals(Arrays.asList("b.zip", "a.txt"), changed);

        // copied, the paste menu stays; cancelled, the toolbar hides and the divider comes back
        bottom(R.id.bottom_action_copy);
        animate();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertNotNull(bottom.getMenu().findItem(R.id.bottom_action_paste));
        // The paste menu replaces the selection menu.
        assertNull(bottom.getMenu().findItem(R.id.bottom_action_delete));
        bottom(R.id.bottom_action_cancel);
        animate();
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.VISIBLE, bar().divider.getVisibility());
    }

    /** A canvas that keeps the rectangles and lines drawn on it. */
    private static final class Recorder extends android.graphics.Canvas {
        final List<android.graphics.Rect> rects = new ArrayList<>();
        final List<Float> lineRows = new ArrayList<>();

        Recorder() {
            // A 480 by 400 bitmap backs the canvas. drawRect and drawLine only record, so those
            // shapes are never painted.
            super(android.graphics.Bitmap.createBitmap(480, 400, android.graphics.Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(android.graphics.Rect r, android.graphics.Paint paint) {
            // Copied because the caller may reuse its Rect.
            rects.add(new android.graphics.Rect(r));
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, android.graphics.Paint paint) {
            // Only the start row is kept; the test checks which pixel row the divider is on.
            lineRows.add(startY);
        }
    }

    @Test
    public void checkedSortButtonAndDividerAreDrawn() throws Exception {
        start();
        // the sort menu's checked mode button draws its bar in its bottom padding
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.toolbar_sort);
        View popup = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        layout(popup);
        CheckableImageButton checked = null;
        for (View v : popup.getTouchables()) {
            if (v instanceof CheckableImageButton && ((CheckableImageButton) v).isChecked()) checked = (CheckableImageButton) v;
        }
        Recorder canvas = new Recorder();
        checked.draw(canvas);
        // The bar is the last rect drawn.
        android.graphics.Rect bar = canvas.rects.get(canvas.rects.size() - 1);
        assertEquals(checked.getHeight(), bar.bottom);
        // The bar spans exactly the bottom padding.
        assertEquals(checked.getHeight() - checked.getPaddingBottom(), bar.top);

        // a row with the divider turned on in XML draws it on its last pixel row, with no background of its own
        android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
        DividerRelativeLayout row = new DividerRelativeLayout(activity, org.robolectric.Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dividerLineEnabled, "true").build());
        // A 48 px tall row has its last pixel row at 47.
        parent.addView(row, new android.widget.FrameLayout.LayoutParams(480, 48));
        layout(parent);
        canvas = new Recorder();
        parent.draw(canvas);
        // Exactly one line and no other, so the row draws nothing else as a line.
        assertEquals(Arrays.asList(47f), canvas.lineRows);
    }

    @Test
    public void fileListSurvivesBeingReattached() throws Exception {
        file("a.txt", "a");
        start();
        // the list's frame (list and fast scroll overlay) taken out of its page and put back
        ViewGroup frame = (ViewGroup) fileList().getParent();
        ViewGroup page = (ViewGroup) frame.getParent();
        int children = frame.getChildCount();
        page.removeView(frame);
        // Taking the frame out and putting it back must neither add a second overlay nor drop a
        // child.
        page.addView(frame);
        assertEquals(children, frame.getChildCount());
    }

    private List<String> crumbs() {
        List<String> titles = new ArrayList<>();
        for (ScrollTabLayout.Tab tab : bar().tabLayout.tabs) titles.add(tab.titleView.getText().toString());
        // Only the last three tabs count; fewer than three makes subList throw.
        return titles.subList(titles.size() - 3, titles.size());
    }

    private boolean checked(String title) {
        for (ScrollTabLayout.Tab tab : bar().tabLayout.tabs) {
            // The first tab with this title decides.
            if (tab.titleView.getText().toString().equals(title)) return ((Checkable) tab.view).isChecked();
        }
        throw new AssertionError(title);
    }

    @Test
    public void breadcrumbTabsReportTheTappedTab() throws Exception {
        file("dir/sub/x.txt", "x");
        start();
        tapFile("dir");
        tapFile("sub");
        layout(bar().tabLayout);
        animate();
        assertEquals(Arrays.asList(root.getName(), "dir", "sub"), crumbs());
        assertTrue(checked("sub"));

        // a tapped tab opens its folder; the tabs stay, the tapped one checked
        View crumb = findText(bar().tabLayout, "dir");
        while (crumb.getParent() != bar().tabLayout.tabContainer) crumb = (View) crumb.getParent();
        crumb.performClick();
        idle();
        // Opening dir lists its one entry, sub.
        assertEquals(Arrays.asList("sub"), listed());
        assertEquals(Arrays.asList(root.getName(), "dir", "sub"), crumbs());
        assertTrue(checked("dir"));
        assertTrue(!checked("sub"));
    }
}
