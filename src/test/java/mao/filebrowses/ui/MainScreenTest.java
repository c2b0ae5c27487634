package mao.filebrowses.ui;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mao.filebrowses.AppTest;

import org.junit.Test;

public class MainScreenTest extends AppTest {

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void listsTheStartFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "hello.txt").createNewFile() || new File(root, "hello.txt").exists());
        MainActivity activity = startMain();
        List<String> shown = texts(activity.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("hello.txt"));
    }
}
