package mao.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Arrays;

import mao.filebrowses.R;
import mao.filebrowses.ui.ScreenTest;
import mao.filebrowses.ui.dialog.CloudDeviceDialog;
import mao.filebrowses.ui.dialog.UnarchiveDialogFragment;

import org.junit.Test;

/** The shared dialogs as the main screen uses them. */
public class DialogsTest extends ScreenTest {

    private static void pick(androidx.fragment.app.DialogFragment dialog, String item) {
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // Lays the list out so getChildAt returns a row for the visible positions.
        layout(list);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                // getChildAt counts from the first visible row, while the position and id are the
                // adapter's.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // Fails naming the item when no row shows it.
        throw new AssertionError("no item " + item);
    }

    @Test
    public void textInputGivesTheTypedTextAndNothingForAnEmptyField() throws Exception {
        start();
        menu(R.id.toolbar_create_folder);
        TextInputDialog input = dialog(TextInputDialog.class);
        assertEquals(string(R.string.create_folder_input_hint), editText(input.getDialog().getWindow().getDecorView()).getHint());
        answer("typed");
        assertEquals("typed", input.result.getValue().toString());
        idle();
        assertTrue(new File(root, "typed").isDirectory());

        menu(R.id.toolbar_create_folder);
        input = dialog(TextInputDialog.class);
        answer("");
        // An empty field gives a null result, not an empty string.
        assertNull(input.result.getValue());

        // cancel gives no result at all
        menu(R.id.toolbar_create_folder);
        input = dialog(TextInputDialog.class);
        editText(input.getDialog().getWindow().getDecorView()).setText("dropped");
        boolean[] called = new boolean[1];
        // The observer is registered before the cancel; called staying false shows cancel posts
        // nothing.
        input.result.observeForever(v -> called[0] = true);
        click(input, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(called[0]);
        assertFalse(new File(root, "dropped").exists());
        // Neither the empty answer nor the cancelled one made a folder.
        assertEquals(Arrays.asList("typed"), listed());
    }

    @Test
    public void listAndSingleChoiceDialogsGiveThePickedItem() throws Exception {
        file("pack.zip", "not read here");
        start();
        // the drawer's overflow menu adds a storage: a list of the two kinds
        openDrawer();
        activity.findViewById(R.id.action_overflow).performClick();
        idle();
        tapInPopup(string(R.string.add_storage));
        ListDialogFragment kinds = dialog(ListDialogFragment.class);
        pick(kinds, "WebDav");
        assertEquals("WebDav", kinds.selectedItem.getValue());
        // Picking an item dismisses the list.
        assertFalse(kinds.getDialog() != null && kinds.getDialog().isShowing());
        CloudDeviceDialog cloud = dialog(CloudDeviceDialog.class);
        assertEquals(string(R.string.new_webdav), textOf(cloud, androidx.appcompat.R.id.alertTitle));
        click(cloud, DialogInterface.BUTTON_NEGATIVE);

        // the extract dialog picks its charset from a single-choice list, the current one checked
        longPress("pack.zip");
        bottom(R.id.bottom_action_unarchive);
        UnarchiveDialogFragment extract = dialog(UnarchiveDialogFragment.class);
        findText(extract.getDialog().getWindow().getDecorView(), "UTF-8").performClick();
        idle();
        SingleChoiceDialog charsets = dialog(SingleChoiceDialog.class);
        ListView list = ((AlertDialog) charsets.getDialog()).getListView();
        // The current charset, UTF-8, is checked at position 0.
        assertEquals(0, list.getCheckedItemPosition());
        pick(charsets, "GBK");
        assertEquals("GBK", charsets.selectedItem.getValue());
        // The extract dialog then shows the picked charset.
        assertTrue(findText(extract.getDialog().getWindow().getDecorView(), "GBK") != null);
        click(extract, DialogInterface.BUTTON_NEGATIVE);
    }

    private static String textOf(androidx.fragment.app.DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }
}
