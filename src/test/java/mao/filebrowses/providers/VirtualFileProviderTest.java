/*
 * Robolectric tests that drive VirtualFileProvider through the application's ContentResolver, the
 * way another app would. They read a file the main screen opened, write into a file through its
 * URI, and check the type, the query columns, the accepted open modes, insert and delete. The
 * provider's end of a stream runs on ShadowPausedAsyncTask's executor. Each streaming test
 * therefore replaces that executor first, so the provider's side runs either at once or only after
 * the client has finished. The read helper collects a whole stream into a byte array.
 */
package mao.filebrowses.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mao.filebrowses.AppTest;
import mao.filebrowses.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class VirtualFileProviderTest extends AppTest {

    /**
     * Drains the URI's stream into memory in 4 KB chunks and closes it. The loop stops at the
     * first read that returns zero or less, so an empty stream yields a zero-length array rather
     * than an error.
     */
    private static byte[] read(ContentResolver resolver, Uri uri) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = resolver.openInputStream(uri)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Another app reads the file the app opened in it, through the URI it was given. */
    @Test
    public void servesTheOpenedFile() throws Exception {
        // The space in the name lets the DISPLAY_NAME check below show that the name comes back
        // exactly as it was written.
        File file = new File(storageRoot(), "notes one.txt");
        Files.write(file.toPath(), "hello provider".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = startMain();
        tap(activity, "notes one.txt");
        awaitStarted();
        // The URI comes from the intent the tap started, so the test uses the URI the app itself
        // hands out rather than one it builds.
        Uri uri = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Robolectric's pipe is a plain file: the provider's side writes it before the client reads
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the executor run inline, the provider has filled the pipe before read starts
        // draining it, so all fourteen bytes arrive.
        assertArrayEquals("hello provider".getBytes(StandardCharsets.UTF_8), read(resolver, uri));
        // A .txt file is expected to report text/plain, while the file without an extension in
        // failsAsItSays reports application/octet-stream.
        assertEquals("text/plain", resolver.getType(uri));
        // A null projection is expected to give the default columns, and DISPLAY_NAME must be
        // among them.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("notes one.txt", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        // "_data" is not served. The cursor keeps only the requested columns the provider knows,
        // so DISPLAY_NAME is its single column.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, "_data"}, null, null, null)) {
            assertArrayEquals(new String[]{OpenableColumns.DISPLAY_NAME}, cursor.getColumnNames());
        }
    }

    /** Another app writes a file through its URI. */
    @Test
    public void storesWhatAClientWrites() throws Exception {
        File file = new File(storageRoot(), "out.txt");
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        startMain();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Here the URI is built from the provider's authority and the file's entry directly,
        // without going through the main screen.
        Uri uri = VirtualFileProvider.buildUri("mao.filebrowses.files",
                org.tallafen.path.FileEntryFactory.fromPath(file.getPath()));
        // Robolectric's pipe is a plain file: the provider's side reads it once the client has written
        List<Runnable> later = new ArrayList<>();
        // The provider's tasks are queued instead of run, so its reading side only starts once the
        // client stream is closed. Running the queue then stores what was written.
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write("written".getBytes(StandardCharsets.UTF_8));
        }
        later.forEach(Runnable::run);
        // The whole file now equals "written", so the earlier "old" content was replaced and not
        // appended to.
        assertEquals("written", text(file));
    }

    @Test
    public void failsAsItSays() throws Exception {
        File root = storageRoot();
        File file = new File(root, "data");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        startMain();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = VirtualFileProvider.buildUri("mao.filebrowses.files",
                org.tallafen.path.FileEntryFactory.fromPath(file.getPath()));
        // "data" has no extension, so the generic binary type is expected.
        assertEquals("application/octet-stream", resolver.getType(uri));

        // a path that is not there gives an empty stream, no error
        Uri missing = Uri.parse("content://mao.filebrowses.files" + new File(root, "gone.txt").getPath());
        // A missing path gives zero bytes instead of an exception being thrown.
        assertEquals(0, read(resolver, missing).length);
        // only "r" and "w"
        try {
            // A mode the provider refuses surfaces as the FileNotFoundException that
            // openFileDescriptor declares.
            resolver.openFileDescriptor(uri, "rw");
            fail();
        } catch (FileNotFoundException expected) {
        }
        try {
            // insert is unsupported and must throw rather than return a URI.
            resolver.insert(uri, new ContentValues());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // delete removes the file
        assertEquals(1, resolver.delete(uri, null, null));
        assertFalse(file.exists());
        assertEquals(0, resolver.delete(uri, null, null));
    }
}
