package mao.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
        assertEquals(View.GONE, bottom.getVisibility());

        // a selection shows the selection menu; the divider goes while it is up
        longPress("a.txt");
        animate();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, bar().divider.getVisibility());
        assertTrue(bottomItems().contains(R.id.bottom_action_delete));
        assertTrue(bottomItems().contains(R.id.bottom_action_open_with));
        assertTrue("only archives extract", !bottomItems().contains(R.id.bottom_action_unarchive));
        tapFile("b.zip");
        assertTrue("not for two", !bottomItems().contains(R.id.bottom_action_open_with));
        tapFile("a.txt");
        assertTrue(bottomItems().contains(R.id.bottom_action_unarchive));

        // copied, the paste menu stays; cancelled, the toolbar hides and the divider comes back
        bottom(R.id.bottom_action_copy);
        animate();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertNotNull(bottom.getMenu().findItem(R.id.bottom_action_paste));
        assertNull(bottom.getMenu().findItem(R.id.bottom_action_delete));
        bottom(R.id.bottom_action_cancel);
        animate();
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.VISIBLE, bar().divider.getVisibility());
    }

    private List<String> crumbs() {
        List<String> titles = new ArrayList<>();
        for (ScrollTabLayout.Tab tab : bar().tabLayout.tabs) titles.add(tab.titleView.getText().toString());
        return titles.subList(titles.size() - 3, titles.size());
    }

    private boolean checked(String title) {
        for (ScrollTabLayout.Tab tab : bar().tabLayout.tabs) {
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
        assertEquals(Arrays.asList("sub"), listed());
        assertEquals(Arrays.asList(root.getName(), "dir", "sub"), crumbs());
        assertTrue(checked("dir"));
        assertTrue(!checked("sub"));
    }
}
