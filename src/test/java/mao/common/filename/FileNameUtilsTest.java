package mao.common.filename;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileNameUtilsTest {

    @Test
    public void extensionIsTheTextAfterTheLastDotOfTheName() {
        // Only the last dot counts, so "tar" stays in the name.
        assertEquals("gz", FileNameUtils.getExtension("dir/file.tar.gz"));
        assertEquals("dir/file.tar", FileNameUtils.removeExtension("dir/file.tar.gz"));
        // A trailing dot gives an empty extension.
        assertEquals("", FileNameUtils.getExtension("name."));
    }

    @Test
    public void dotInAFolderNameIsNoExtension() {
        assertEquals("", FileNameUtils.getExtension("a.b/c"));
        assertEquals("a.b/c", FileNameUtils.removeExtension("a.b/c"));
        // Null gives an empty extension.
        assertEquals("", FileNameUtils.getExtension(null));
    }
}
