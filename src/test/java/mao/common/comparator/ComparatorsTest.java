package mao.common.comparator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mao.sort.SortTypes;
import mao.util.FileComparators;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/**
 * A listing sorted each way the sort menu offers, with the comparator the app builds for the saved
 * choice (AppSettings.getSortComparator takes it from FileComparators.forSortType); MainScreenTest
 * runs the menu itself.
 */
public class ComparatorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void file(String name, int size, long modified) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified);
    }

    private String sorted(int mode, boolean reverse) {
        List<VfsPath> list = new ArrayList<>(FileEntryFactory.fromPath(tmp.getRoot().getPath()).list());
        // The mode and reverse flag go through SortTypes.toSortType, as the sort menu's saved
        // choice does.
        list.sort(FileComparators.forSortType(SortTypes.toSortType(mode, reverse)));
        StringBuilder sb = new StringBuilder();
        for (VfsPath p : list) sb.append(p.name).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void sortsEachWayWithFoldersFirst() throws Exception {
        // Sizes (a 10 < C 20 < b 30) and times (C < a < b) differ from the name order, so each
        // mode gives its own order.
        file("b.txt", 30, 3_000_000L);
        file("a.zip", 10, 2_000_000L);
        file("C.bin", 20, 1_000_000L);
        tmp.newFolder("dir").setLastModified(4_000_000L);

        // Mode 1 is by name ignoring case, 3 by name descending, 5 by size, 7 by modified time.
        // The folder stays first even when reversed.
        assertEquals("dir a.zip b.txt C.bin", sorted(1, false));
        assertEquals("dir C.bin b.txt a.zip", sorted(1, true));
        assertEquals("dir C.bin b.txt a.zip", sorted(3, false));
        assertEquals("dir a.zip b.txt C.bin", sorted(3, true));
        assertEquals("dir a.zip C.bin b.txt", sorted(5, false));
        assertEquals("dir b.txt C.bin a.zip", sorted(5, true));
        assertEquals("dir C.bin a.zip b.txt", sorted(7, false));
        assertEquals("dir b.txt a.zip C.bin", sorted(7, true));
    }
}
