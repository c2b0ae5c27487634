/*
 * Checks that the toolbar's terminal action starts FloatingTermActivity with the tab's folder as
 * the "pwd" extra, then types commands into the activity's input field and reads its output view.
 * Each command is echoed as "$ command" followed by its output, blank lines run nothing, and
 * destroying the activity ends the shell whose pid it printed.
 */
package mao.filebrowses.plugin.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import mao.filebrowses.AppTest;
import mao.filebrowses.R;
import mao.filebrowses.ui.MainActivity;
import mao.filebrowses.viewmodel.ViewModels;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.tallafen.path.FileEntryFactory;

/** The terminal as the toolbar's terminal action opens it, on the tab's folder. */
public class FloatingTermActivityTest extends AppTest {

    private static void type(EditText input, String line) {
        input.setText(line);
        // The send action stands in for the keyboard's send key; the field is cleared afterwards.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void runsCommandsInTheTabsFolderUntilLeft() throws Exception {
        File dir = Files.createTempDirectory(RuntimeEnvironment.getApplication().getFilesDir().toPath(), "term")
                .toFile().getCanonicalFile();
        assertTrue(new File(dir, "made-by-test.txt").createNewFile());
        MainActivity main = startMain();
        // Sets the current tab's folder to the temporary directory, which the terminal action
        // passes on.
        ViewModels.getExplorerViewModel(main).getCurrentEntry().openRoot(FileEntryFactory.fromPath(dir.getPath()));
        idle();

        assertTrue(shadowOf(main).clickMenuItem(R.id.toolbar_open_terminal));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FloatingTermActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(dir.getPath(), started.getStringExtra("pwd"));
        // Robolectric only records the started intent, so the activity is built from it here.
        ActivityController<FloatingTermActivity> term = Robolectric.buildActivity(FloatingTermActivity.class, started).setup();
        TextView output = term.get().findViewById(R.id.term_output);
        EditText input = term.get().findViewById(R.id.term_input);

        type(input, "pwd");
        waitFor("pwd", () -> output.getText().toString().contains("$ pwd\n" + dir.getPath() + "\n"));
        assertEquals("", input.getText().toString());

        type(input, "ls");
        waitFor("ls", () -> output.getText().toString().contains("$ ls\nmade-by-test.txt\n"));

        // an empty line runs nothing
        String before = output.getText().toString();
        type(input, "");
        type(input, "   ");
        type(input, "echo done");
        waitFor("echo", () -> output.getText().toString().endsWith("$ echo done\ndone\n"));
        // The empty and blank lines added nothing, since the output equals the earlier text plus
        // the echo.
        assertEquals(before + "$ echo done\ndone\n", output.getText().toString());

        type(input, "echo $$");
        // (?s) lets dot match newlines, so the pattern requires the output to end with the echoed
        // command and a line of digits.
        waitFor("the shell's pid", () -> output.getText().toString().matches("(?s).*\\$ echo \\$\\$\n\\d+\n"));
        String text = output.getText().toString().trim();
        // The pid is the digits on the last line; ProcessHandle confirms that a process with it is
        // running.
        long pid = Long.parseLong(text.substring(text.lastIndexOf('\n') + 1));
        assertTrue(ProcessHandle.of(pid).isPresent());

        // leaving the activity ends the shell
        term.pause().stop().destroy();
        // orElse(true) counts a pid that no longer resolves to a process as ended.
        waitFor("the shell to end", () -> ProcessHandle.of(pid).map(p -> !p.isAlive()).orElse(true));
    }
}
