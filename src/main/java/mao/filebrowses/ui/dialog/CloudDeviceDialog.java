/*
 * Collects settings for a remote device (http, https or sftp) in a form bound to a ConnectionInfo.
 * When the user taps OK, it checks the URL and builds a Uri that carries the credentials as query
 * parameters, then passes it with the entry id and a root label to the ExplorerViewModel taken
 * from the host activity. Arguments are read back in onAttach, so the fragment must be made
 * through newInstance. The OK handler is attached only after the dialog is shown, so each failed
 * check leaves the dialog open with an error on the offending field.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import mao.filebrowses.R;
import mao.filebrowses.binding.ConnectionEditBinding;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.ui.browser.ConnectionInfo;
import mao.filebrowses.ui.chooser.FileChooserDialog;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Preconditions;

public final class CloudDeviceDialog extends DialogFragment {

    private int titleRes;
    /**
     * Form model shared with the layout; submit reads every connection value from it, and
     * onKeyPicked writes the chosen key path into it.
     */
    private ConnectionInfo options;
    private ConnectionEditBinding binding;
    private ExplorerViewModel fileManager;

    /**
     * Stores the title resource and the ConnectionInfo under the keys that onAttach reads back;
     * ConnectionInfo is passed as a Parcelable.
     */
    public static CloudDeviceDialog newInstance(int title, ConnectionInfo info) {
        Bundle args = new Bundle();
        args.putInt("title_key", title);
        args.putParcelable("options_key", info);

        CloudDeviceDialog fragment = new CloudDeviceDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        Preconditions.requireNonNull(args);

        // The cast requires the host to be a FragmentActivity.
        fileManager = ViewModels.getExplorerViewModel((FragmentActivity) context);
        this.titleRes = args.getInt("title_key");
        // A missing ConnectionInfo fails here, at attach time, rather than later in submit.
        this.options = Preconditions.requireNonNull(args.getParcelable("options_key"));
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Preconditions.requireNonNull(activity);
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity),
                R.layout.dialog_create_cloud_device, null, false);
        // Clears the URL error as soon as the user edits the field, so a message set by submit
        // disappears on the next keystroke.
        binding.urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.urlLayout.setError(null);
                binding.urlLayout.setErrorEnabled(false);
            }
        });

        // Does the same for the key path field, whose error comes from the key file existence
        // check in submit.
        binding.privateKeyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.keyPathLayout.setError(null);
                binding.keyPathLayout.setErrorEnabled(false);
            }
        });
        binding.setViewModel(options);
        // The chooser button only fills in the key path; whether the key is used is decided by
        // usePrivateKey in submit.
        binding.btnChooserKey.setOnClickListener(this::pickKeyFile);

        // The buttons get null listeners here; setPositiveListener replaces the OK button's click
        // handling once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // AlertDialog.getButton returns a usable button only after the dialog is shown, so the
        // listener is attached in the show callback; the replacement listener does not dismiss,
        // leaving that to submit.
        dialog.setOnShowListener(this::setPositiveListener);
        return dialog;
    }

    private void setPositiveListener(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(this::submit);
    }

    /**
     * Opens a file chooser that starts at the external storage root; if the fragment has no
     * FragmentManager, the click does nothing.
     */
    private void pickKeyFile(View view) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FileChooserDialog dialog = FileChooserDialog.newOpenInstance(
                    R.string.select_private_key, BaseApp.externalStorageRoot
            );
            // The chooser's results LiveData is observed with this dialog as the lifecycle owner,
            // so a result is delivered only while this dialog is alive.
            dialog.results.observe(this, this::onKeyPicked);
            dialog.show(fm, null);
        }
    }

    private void onKeyPicked(FileChooserDialog.ChoiceResult result) {
        // Stores the chosen file's full path string, which submit later trims and checks with
        // File.exists.
        options.setPrivateKey(result.path.buildPath());
    }

    /**
     * Checks run in this order: empty URL, missing authority, unsupported scheme, then a missing
     * key file for sftp; each one shows an error on its field and returns without dismissing.
     */
    private void submit(View view) {
        String url = options.url.toString();
        Uri uri = null;
        if (TextUtils.isEmpty(url)) {
            binding.urlLayout.setErrorEnabled(true);
            binding.urlLayout.setError(getString(R.string.empty_uri));
            return;
        }

        // The rebuilt Uri keeps only the scheme, authority and path from the typed text; any query
        // or fragment the user typed is dropped and replaced by the parameters added below.
        Uri rawUri = Uri.parse(url);
        String scheme = rawUri.getScheme();
        String authority = rawUri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            binding.urlLayout.setErrorEnabled(true);
            binding.urlLayout.setError(getString(R.string.empty_host));
            return;
        }

        // protocol
        Uri.Builder builder;
        // Scheme matching is exact and case-sensitive, so only lowercase http, https and sftp are
        // accepted; anything else reaches the unsupported-scheme error.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            builder = new Uri.Builder().scheme(scheme)
                    .encodedAuthority(authority)
                    .path(rawUri.getPath())
                    .appendQueryParameter("username", options.username.toString())
                    .appendQueryParameter("password", options.password.toString())
            ;
            uri = builder.build();
        } else if ("sftp".equals(scheme)) {
            builder = new Uri.Builder().scheme(scheme)
                    .encodedAuthority(authority)
                    .path(rawUri.getPath())
                    .appendQueryParameter("compression", options.compressed ? "1" : "0")
                    .appendQueryParameter("username", options.username.toString())
                    .appendQueryParameter("password", options.password.toString())
            ;

            // The key file is used only when usePrivateKey is on and the trimmed path is
            // non-empty; with the switch on but an empty path, the code falls through to the
            // password-only Uri.
            String keyPath = options.privateKey.toString().trim();
            if (options.usePrivateKey && !TextUtils.isEmpty(keyPath)) { // use private key file
                // The check is made on the local file system, so the key must be reachable as a
                // local path.
                if (!new File(keyPath).exists()) { // key file doesn't exits. tell user
                    binding.keyPathLayout.setErrorEnabled(true);
                    binding.keyPathLayout.setError(getString(R.string.key_does_not_exist));
                    return;
                }
                builder.appendQueryParameter("privateKey", keyPath)
                        .appendQueryParameter("passphrase", options.passphrase.toString());
                uri = builder.build();
            } else { // use password
                uri = builder.build();
            }
        } else {
            binding.urlLayout.setErrorEnabled(true);
            binding.urlLayout.setError(getString(R.string.cannot_support_scheme));
            return;
        }

        // Every branch that reaches here has built a Uri; the others have returned.
        if (uri != null) {
            String root = options.path.toString().trim();
            // A blank root falls back to the host, for example authority "user@host:22" gives the
            // root "host".
            if (TextUtils.isEmpty(root)) root = uri.getHost();
            fileManager.addFromUri(options.id, root, uri);
            dismiss();
        }
    }
}
