package mao.common.comparator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/** Sorting a listing each way, on real files. */
public class ComparatorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void file(String name, int size, long modified) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified);
    }

    private String sorted(Comparator<VfsPath> comparator) {
        List<VfsPath> list = new ArrayList<>(FileEntryFactory.fromPath(tmp.getRoot().getPath()).list());
        list.sort(comparator);
        StringBuilder sb = new StringBuilder();
        for (VfsPath p : list) sb.append(p.name).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void sortsEachWay() throws Exception {
        file("b.txt", 30, 3_000_000L);
        file("a.zip", 10, 1_000_000L);
        file("C.apk", 20, 2_000_000L);
        tmp.newFolder("dir").setLastModified(4_000_000L);

        assertEquals("C.apk a.zip b.txt dir", sorted(PathComparator.PATH));
        assertEquals("a.zip b.txt C.apk dir", sorted(PathComparator.PATH_INSENSITIVE));
        assertEquals("dir b.txt a.zip C.apk", sorted(PathComparator.PATH_REVERSED));
        assertEquals("dir a.zip C.apk b.txt", sorted(SizeComparator.SIZE));
        assertEquals("b.txt C.apk a.zip dir", sorted(SizeComparator.SIZE_REVERSED));
        assertEquals("a.zip C.apk b.txt dir", sorted(ModifiedComparator.MODIFIED));
        assertEquals("dir", sorted(FolderFirstComparator.FOLDERS_FIRST).split(" ")[0]);
        assertEquals("a.zip b.txt C.apk dir", sorted(NameComparator.NAME_INSENSITIVE_REVERSED));
        assertEquals("dir a.zip C.apk b.txt",
                sorted(new CompositeComparator(FolderFirstComparator.FOLDERS_FIRST, SizeComparator.SIZE)));
    }
}
