package mao.common.comparator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mao.filebrowses.AppTest;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.MainActivity;
import mao.filebrowses.ui.browser.FileEntry;
import mao.filebrowses.viewmodel.ViewModels;
import mao.sort.SortTypes;

import org.junit.Test;

/** The main list sorted each way the sort menu offers, as its choice is saved and the app reloads. */
public class ComparatorsTest extends AppTest {

    private static final List<String> NAMES = Arrays.asList("b.txt", "a.zip", "C.bin", "dir");

    private static void file(File dir, String name, int size, long modified) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified);
    }

    /** Our names in the order of the current tab's list, the one its rows are bound to. */
    private static String shown(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (FileEntry entry : ViewModels.getExplorerViewModel(activity).getCurrentEntry().entries) {
            if (NAMES.contains(entry.file.name)) names.add(entry.file.name);
        }
        return String.join(" ", names);
    }

    private static void assertShown(MainActivity activity, String expected) {
        try {
            idleUntil(() -> expected.equals(shown(activity)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown(activity));
        }
    }

    /** Saves the choice as the sort menu does when it closes. */
    private static void choose(int mode, boolean reverse) {
        BaseApp.getInstance().getPreferences().edit().putInt("file_sort_type", SortTypes.toSortType(mode, reverse)).commit();
    }

    @Test
    public void sortsTheListingEachWay() throws Exception {
        File root = storageRoot();
        file(root, "b.txt", 30, 3_000_000L);
        file(root, "a.zip", 10, 2_000_000L);
        file(root, "C.bin", 20, 1_000_000L);
        new File(root, "dir").mkdir();
        MainActivity activity = startMain();

        assertShown(activity, "dir a.zip b.txt C.bin");
        choose(1, true);
        assertShown(activity, "dir C.bin b.txt a.zip");
        choose(5, false);
        assertShown(activity, "dir a.zip C.bin b.txt");
        choose(3, false);
        assertShown(activity, "dir C.bin b.txt a.zip");
        choose(7, false);
        assertShown(activity, "dir C.bin a.zip b.txt");
        choose(3, true);
        assertShown(activity, "dir a.zip b.txt C.bin");
        choose(5, true);
        assertShown(activity, "dir b.txt C.bin a.zip");
        choose(7, true);
        assertShown(activity, "dir b.txt a.zip C.bin");
        choose(1, false);
        assertShown(activity, "dir a.zip b.txt C.bin");
    }
}
