/*
 * Runs an interactive sh process behind a small window. onCreate starts the process and a
 * background thread that copies its merged output and errors to the output view through
 * runOnUiThread. Each submitted line is written to the process input. onDestroy ends the process,
 * which ends the reading loop.
 */
package mao.filebrowses.plugin.term;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import mao.filebrowses.R;
import mao.filebrowses.ui.BaseActivity;

/**
 * A small terminal in a floating window: a shell started in the folder of the "pwd" extra, a line
 * to type a command, and what the shell prints.
 */
public class FloatingTermActivity extends BaseActivity {
    private Process shell;
    private Writer input;
    private TextView output;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_term);
        output = findViewById(R.id.term_output);
        EditText command = findViewById(R.id.term_input);
        String pwd = getIntent().getStringExtra("pwd");
        setTitle(pwd);
        try {
            // A null directory makes the shell start in this app process's current working
            // directory. If start throws, input stays null and the error message is shown instead.
            shell = new ProcessBuilder("sh").directory(pwd == null ? null : new File(pwd))
                    .redirectErrorStream(true).start();
            input = new OutputStreamWriter(shell.getOutputStream());
            new Thread(this::readOutput).start();
        } catch (IOException e) {
            output.setText(e.getMessage());
        }
        command.setOnEditorActionListener((v, actionId, event) -> {
            run(v.getText().toString());
            v.setText("");
            return true;
        });
    }

    /** Sends the line to the shell; an empty line runs nothing. */
    private void run(String line) {
        // input is null only when the shell failed to start.
        if (line.trim().isEmpty() || input == null) return;
        output.append("$ " + line + "\n");
        try {
            input.write(line + "\n");
            // The writer buffers its output, so without flush the shell would not see the command.
            input.flush();
        } catch (IOException e) {
            output.append(e.getMessage() + "\n");
        }
    }

    private void readOutput() {
        Reader reader = new InputStreamReader(shell.getInputStream());
        char[] buffer = new char[4096];
        int n;
        try {
            while ((n = reader.read(buffer)) != -1) {
                String text = new String(buffer, 0, n);
                // View changes must happen on the UI thread, so each chunk is posted there in
                // order.
                runOnUiThread(() -> output.append(text));
            }
        } catch (IOException ignored) {
            // the shell has ended
        }
    }

    @Override
    public void onDestroy() {
        if (shell != null) shell.destroy();
        super.onDestroy();
    }
}
