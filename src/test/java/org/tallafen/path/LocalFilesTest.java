/*
 * Exercises VfsPath on local files in a JUnit temporary folder, reaching them through
 * FileEntryFactory as the app does. The tests cover listing with sizes, dates, kinds and symbolic
 * links, and listing the filesystem root. They also cover creating, renaming and deleting, writing
 * then reading streams, a missing path, and the folders a TempStore makes and removes.
 */
package org.tallafen.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bridetro.system.Os;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mao.filebrowses.operations.FileCopier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The local file jobs, through VfsPath as the app calls it, on a temp folder. */
public class LocalFilesTest {

    /**
     * The rule gives each test a fresh empty folder and deletes it afterwards, so tests share no
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VfsPath dir() {
        return FileEntryFactory.fromPath(tmp.getRoot().getAbsolutePath());
    }

    /**
     * A TreeMap keys children by name in sorted order, so names can be compared in a fixed order
     * whatever order list returns them in.
     */
    private static Map<String, VfsPath> byName(VfsPath dir) {
        Map<String, VfsPath> map = new TreeMap<>();
        for (VfsPath child : dir.list()) map.put(child.name, child);
        return map;
    }

    @Test
    public void listsNamesSizesDatesKindsAndLinks() throws Exception {
        File a = tmp.newFile("a.txt");
        Files.write(a.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // setLastModified returns false if the filesystem refuses the time, so the test fails here
        // rather than at the date check.
        assertTrue(a.setLastModified(1_500_000_000_000L));
        tmp.newFolder("sub");
        // A relative link to sub: the link is listed under its own name, reports as a directory by
        // following it, and keeps the relative target text.
        Files.createSymbolicLink(new File(tmp.getRoot(), "link").toPath(), Paths.get("sub"));

        Map<String, VfsPath> children = byName(dir());
        // TreeMap orders by char, so link falls between a.txt and sub.
        assertArrayEquals(new Object[] {"a.txt", "link", "sub"}, children.keySet().toArray());
        VfsPath file = children.get("a.txt");
        assertTrue(file.isFile());
        assertEquals(5, file.getLength());
        assertEquals(1_500_000_000_000L, file.getLastModified());
        assertEquals(tmp.getRoot().getAbsolutePath() + "/a.txt", file.getPath());
        assertTrue(children.get("sub").isDirectory());
        VfsPath link = children.get("link");
        assertTrue(link.isDirectory());
        assertEquals("sub", link.getLinkTarget());
        // The first mode character shows the link's own type, l, while isDirectory above follows
        // the link.
        assertEquals('l', Os.getModeStr(link.getStat().st_mode).charAt(0));
    }

    @Test
    public void listsTheRoot() {
        VfsPath root = FileEntryFactory.getRootPath();
        assertEquals("/", root.getPath());
        assertTrue(root.isDirectory());
        // Only one common top-level folder, tmp or usr, has to appear in the root listing.
        assertTrue(byName(root).containsKey("tmp") || byName(root).containsKey("usr"));
    }

    @Test
    public void createsRenamesAndDeletesATree() throws Exception {
        VfsPath folder = dir().resolve("d/e");
        assertTrue(folder.makeDirectory());
        VfsPath file = dir().resolve("new.txt");
        assertTrue(file.createFile());
        // A second createFile on an existing name returns false instead of replacing the file.
        assertFalse("name taken", file.createFile());

        VfsPath moved = folder.resolve("moved.txt");
        assertTrue(file.renameTo(moved));
        assertFalse(file.exists());
        assertTrue(moved.isFile());
        assertTrue(dir().resolve("other.txt").createFile());
        // renameTo does not replace an existing target.
        assertFalse("name taken", dir().resolve("other.txt").renameTo(moved));

        VfsPath tree = dir().resolve("d");
        // delete removes a single entry, and d still holds e and moved.txt; FileCopier.delete then
        // removes the whole tree.
        assertFalse("a folder with files is not deleted alone", tree.delete());
        FileCopier.delete(tree);
        assertFalse(tree.exists());
        assertFalse(new File(tmp.getRoot(), "d").exists());
    }

    @Test
    public void writesThenReads() throws Exception {
        VfsPath file = dir().resolve("text.txt");
        try (OutputStream out = file.openOutputStream()) {
            out.write("written".getBytes(StandardCharsets.UTF_8));
        }
        byte[] buffer = new byte[32];
        try (InputStream in = file.openInputStream()) {
            assertEquals("written", new String(buffer, 0, in.read(buffer), StandardCharsets.UTF_8));
        }
        assertEquals(7, file.getLength());
        // A second openOutputStream replaces the content: the length becomes 11, where appending
        // would give 18.
        try (OutputStream out = file.openOutputStream()) {
            out.write("longer text".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(11, file.getLength());
    }

    @Test
    public void missingPath() throws Exception {
        VfsPath missing = dir().resolve("missing");
        assertFalse(missing.exists());
        assertFalse(missing.isFile());
        // A missing path reports length 0 and an empty list instead of failing; only opening it
        // for reading throws.
        assertEquals(0, missing.getLength());
        assertTrue(missing.list().isEmpty());
        try {
            missing.openInputStream();
            throw new AssertionError("opened a missing file");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void tempStoreMakesAndRemovesFolders() throws Exception {
        // The temp dir property points at the test folder, so the store's folder, temp, is created
        // inside it.
        System.setProperty("jboss.server.temp.dir", tmp.getRoot().getAbsolutePath());
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        TempStore store = TempStore.create("temp", executor);
        TempFileFactory factory = store.newTempFileFactory("a.zip");
        File file = factory.getFile("x/y.txt");
        // createNewFile needs x to exist, so its success shows that getFile made the parent
        // folders.
        assertTrue(file.createNewFile());
        assertTrue(factory.toFile().getPath().startsWith(new File(tmp.getRoot(), "temp").getPath()));

        factory.close();
        // The executor is shut down and awaited before the check, so any removal that close queued
        // on it has run.
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertFalse(factory.toFile().exists());
    }
}
