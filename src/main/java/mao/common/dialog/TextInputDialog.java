/*
 * Builds a one-field text prompt whose answer arrives through a LiveData. newInstance stores
 * title, hint and starting text in the fragment arguments, and onCreate copies them into fields.
 * onCreateDialog, which the fragment calls after onCreate, puts those values on a new EditText.
 * The OK handler reads that EditText, so it relies on onCreateDialog having run. Callers observe
 * result to get the answer.
 */
package mao.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import app.util.Preconditions;

/**
 * Shows alert dialog with one text field and sets the typed text
 * to 'result' on OK. An empty field sets null; cancel sets nothing.
 */
public final class TextInputDialog extends BaseDialogFragment {
  private String title;
  private String hint;
  private String text;
  private EditText input;

  public final MutableLiveData<CharSequence> result;

  public TextInputDialog() {
    result = new MutableLiveData<>();
  }

  public static TextInputDialog newInstance(String title, String hint, String text) {
    Bundle args = new Bundle();
    TextInputDialog fragment = new TextInputDialog();

    // These values go in the arguments rather than fields so they are restored when the system
    // recreates the fragment.
    args.putString(TAG_TITLE, title);
    args.putString(TAG_HINT, hint);
    args.putString(TAG_TEXT, text);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    Preconditions.requireNonNull(bundle);

    title = bundle.getString(TAG_TITLE);
    hint = bundle.getString(TAG_HINT);
    text = bundle.getString(TAG_TEXT);
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    Preconditions.requireNonNull(activity);
    input = new EditText(activity);
    input.setSingleLine(true);
    input.setHint(hint);
    input.setText(text);
    // Selects the whole text so typing replaces it.
    input.selectAll();

    // The cancel button has no listener, so it only dismisses the dialog and result keeps its old
    // value.
    return new AlertDialog.Builder(activity)
        .setTitle(title)
        .setView(input)
        .setPositiveButton(android.R.string.ok, this::onOkClick)
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }

  private void onOkClick(DialogInterface dialog, int which) {
    // toString takes a copy of the field's text; the check does no trimming, so a lone space is
    // posted as it is.
    CharSequence typed = input.getText().toString();
    result.setValue(TextUtils.isEmpty(typed) ? null : typed);
  }

  private static final String TAG_TITLE = "title_key";
  private static final String TAG_HINT = "hint_key";
  private static final String TAG_TEXT = "text_key";
}
