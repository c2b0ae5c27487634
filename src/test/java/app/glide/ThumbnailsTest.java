/*
 * Checks which list rows get picture thumbnails: local images and APKs at once, and an APK inside
 * a zip or an image over SFTP only after their preference is on. A row's icon is the first
 * ImageView in the row showing its name. loaded means that icon holds a BitmapDrawable, and
 * settled means Glide's request on it has stopped, so a test can assert that no picture came.
 */
package app.glide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import mao.archive.MountAppTest;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.browser.ConnectionInfo;
import mao.filebrowses.ui.items.CloudItem;
import mao.filebrowses.viewmodel.ViewModels;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Test;

public class ThumbnailsTest extends MountAppTest {
    private SshServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop(true);
    }

    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An APK: the app's own resources package, as the build made it. */
    private static byte[] apk() throws Exception {
        Properties config = new Properties();
        // Reads the path of the resources APK from the test config properties on the classpath.
        try (InputStream in = ThumbnailsTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
    }

    /** The icon view of the list row that shows the name. */
    private ImageView icon(String name) {
        return firstImage(row(activity.getWindow().getDecorView(), name));
    }

    private static ImageView firstImage(View view) {
        if (view instanceof ImageView) return (ImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean loaded(String name) {
        // The row check comes first, so icon is only looked up for a row that is shown.
        return findText(activity.getWindow().getDecorView(), name) != null
                && icon(name).getDrawable() instanceof BitmapDrawable;
    }

    /** True once Glide has finished (or given up on) the row's icon. */
    private boolean settled(String name) {
        if (findText(activity.getWindow().getDecorView(), name) == null) return false;
        // Glide keeps the view's current request under this tag; with no request there, the row
        // does not count as settled yet.
        Object request = icon(name).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return request instanceof com.bumptech.glide.request.Request
                && !((com.bumptech.glide.request.Request) request).isRunning();
    }

    private void restart() {
        // Starting the main screen again makes it list files written since the last start; the
        // view model is then taken from the new activity.
        activity = startMain();
        model = ViewModels.getExplorerViewModel(activity);
    }

    private void setting(String key, boolean value) {
        // commit stores the value synchronously, so it is in place before idle lets listeners run
        // and the reload binds the rows again under the new setting.
        BaseApp.getInstance().getPreferences().edit().putBoolean(key, value).commit();
        idle();
        model.reloadCurrent();
        idle();
    }

    @Test
    public void imagesAndApksShowTheirPictures() throws Exception {
        File root = storageRoot();
        // few enough rows to be in sight together
        Files.write(new File(root, "a.png").toPath(), png());
        // A real APK is needed so there is an icon to extract; the app's resources package serves
        // as one.
        Files.write(new File(root, "b.apk").toPath(), apk());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "c.zip")))) {
            zip.putNextEntry(new ZipEntry("inner.apk"));
            zip.write(apk());
            zip.putNextEntry(new ZipEntry("inner.png"));
            zip.write(png());
        }
        restart();
        // the app's Glide: its request manager, with MyGlideModule's options (1 MiB bitmap pool) and loaders
        assertTrue(Glide.with(activity) instanceof GlideRequestManager);
        assertEquals(1024 * 1024L, Glide.get(activity).getBitmapPool().getMaxSize());
        idleUntil(() -> loaded("a.png") && loaded("b.apk"));

        // in an archive, an APK's icon only with "load_apk_icon"
        tap(activity, "c.zip");
        awaitStarted();
        // Tapping the zip starts an activity, which Robolectric only records; the recorded intent
        // is handed to the current activity so it shows the archive.
        activity.onNewIntent(org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity());
        // inner.apk is only waited on to settle, because its request must end before asserting
        // that it gave no picture; otherwise the false could come from a load still running.
        idleUntil(() -> settled("inner.apk") && loaded("inner.png"));
        assertFalse(loaded("inner.apk"));
        setting("load_apk_icon", true);
        idleUntil(() -> loaded("inner.apk"));
        // Unmounted by the archive's path so its mount does not outlive the test.
        unmount(org.tallafen.path.FileEntryFactory.fromPath(new File(root, "c.zip").getPath()));
    }

    @Test
    public void networkImagesOnlyWithTheSetting() throws Exception {
        File home = tmp.newFolder("home");
        Files.write(new File(home, "remote.png").toPath(), png());
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port, which getPort reads back after start.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "u".equals(user) && "p".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        server.start();
        ConnectionInfo info = new ConnectionInfo(true);
        info.setUrl("sftp://127.0.0.1:" + server.getPort());
        info.username = "u";
        info.password = "p";
        CloudItem item = openCloud(info);
        mounted(item.getFile());
        // Waits for the request to end, so the false below shows that the setting blocks network
        // thumbnails rather than a slow load.
        idleUntil(() -> settled("remote.png"));
        assertFalse(loaded("remote.png"));
        setting("thumbnails_from_network", true);
        idleUntil(() -> loaded("remote.png"));
        unmount(item.getFile());
    }
}
