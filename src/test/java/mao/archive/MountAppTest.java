package mao.archive;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mao.archive.tree.ArchiveTree;
import mao.filebrowses.AppTest;
import mao.filebrowses.R;
import mao.filebrowses.ui.browser.ConnectionInfo;
import mao.filebrowses.ui.dialog.CloudDeviceDialog;
import mao.filebrowses.ui.items.CloudItem;
import mao.filebrowses.ui.MainActivity;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.ui.items.MountItem;
import mao.filebrowses.viewmodel.ViewModels;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.tallafen.path.VfsPath;

/** The app started, its operations running; mounts are opened and closed as the app does. */
public abstract class MountAppTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected MainActivity activity;
    protected ExplorerViewModel model;

    @Before
    public void startApp() {
        activity = startMain();
        model = ViewModels.getExplorerViewModel(activity);
    }

    /** The mount item the app lists for the mount opened for key, or null. */
    protected MountItem mountItem(VfsPath key) {
        ArchiveTree tree = ArchiveTree.getInstance();
        ArchiveTree.Node node = tree.getNode(tree.root, key);
        if (node != null) {
            for (MountItem item : model.mountItems) {
                if (item.file == node.file) return item;
            }
        }
        return null;
    }

    /** Waits until the app lists the mount opened for key; returns the mounted root. */
    protected VfsPath mounted(VfsPath key) {
        idleUntil(() -> mountItem(key) != null);
        return mountItem(key).file;
    }

    /**
     * Saves a connection through the app's connection dialog (fields as the user fills them) and taps
     * the storage item it adds, which mounts it; returns that item.
     */
    protected CloudItem openCloud(ConnectionInfo info) {
        int before = model.storageItems.size();
        CloudDeviceDialog.newInstance(info.sftp ? R.string.new_sftp : R.string.new_webdav, info).show(activity.getSupportFragmentManager(), null);
        idleUntil(() -> dialog(CloudDeviceDialog.class) != null);
        click(dialog(CloudDeviceDialog.class), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> model.storageItems.size() > before);
        CloudItem item = (CloudItem) model.storageItems.get(model.storageItems.size() - 1);
        item.listener.onOpen(item);
        return item;
    }

    /** Unmounts as the mount item's menu does; a changed mount asks first and is confirmed. */
    protected void unmount(VfsPath key) {
        MountItem item = mountItem(key);
        item.listener.onUnmount(item);
        idleUntil(() -> mountItem(key) == null || dialog(mao.filebrowses.ui.dialog.UnmountDialog.class) != null);
        if (mountItem(key) != null) {
            click(dialog(mao.filebrowses.ui.dialog.UnmountDialog.class), DialogInterface.BUTTON_POSITIVE);
            idleUntil(() -> mountItem(key) == null);
        }
    }

    protected boolean shown(String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** The showing dialog of this type, or null. */
    protected <T extends DialogFragment> T dialog(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    protected static void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    protected static List<String> names(VfsPath dir) {
        List<String> names = new ArrayList<>();
        for (VfsPath child : dir.list()) names.add(child.name);
        Collections.sort(names);
        return names;
    }

    protected static String read(VfsPath file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = file.openInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Writes and commits, as the app's copy does. */
    protected static void write(VfsPath file, String text) throws IOException {
        try (OutputStream out = file.openOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        file.commit();
    }
}
