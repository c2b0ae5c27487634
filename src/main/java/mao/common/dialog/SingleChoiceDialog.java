/*
 * Shows a radio-button list with one row pre-checked and publishes the tapped string through a
 * LiveData field. The factories store title, items and checked index as arguments, and onCreate
 * copies them into fields. onCreateDialog builds the dialog from those fields. A tap dismisses at
 * once and posts the chosen string, so the visible check mark never outlives the dialog.
 */
package mao.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import mao.filebrowses.R;
import app.util.Preconditions;

/**
 * Shows dialog with single item choice and set selected item
 * to 'selectedItem'.
 */
public final class SingleChoiceDialog extends BaseDialogFragment {
  private int title;
  private String[] items;
  /**
   * Row checked when the dialog opens; Bundle.getInt yields 0 if TAG_INDEX is absent, and -1
   * leaves no row checked.
   */
  private int index;

  public final MutableLiveData<String> selectedItem;

  public SingleChoiceDialog() {
    selectedItem = new MutableLiveData<>();
  }

  public static SingleChoiceDialog newInstance(int titleRes, String[] values, int checkedIndex) {
    Bundle args = new Bundle();
    SingleChoiceDialog fragment = new SingleChoiceDialog();

    args.putInt(TAG_TITLE, titleRes);
    args.putStringArray(TAG_VALUES, values);
    args.putInt(TAG_INDEX, checkedIndex);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Always uses R.string.editor_syntax as the title; a list of two strings is copied into a
   * String[2] before being passed on.
   */
  public static SingleChoiceDialog newInstanceFromList(List<String> values, int checkedIndex) {
    String[] list = new String[values.size()];
    values.toArray(list);
    return newInstance(R.string.editor_syntax, list, checkedIndex);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    Preconditions.requireNonNull(bundle);

    title = bundle.getInt(TAG_TITLE);
    items = bundle.getStringArray(TAG_VALUES);
    index = bundle.getInt(TAG_INDEX);
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    Preconditions.requireNonNull(activity);

    // setSingleChoiceItems also marks the list as single choice.
    AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(activity)
        .setTitle(title)
        .setSingleChoiceItems(items, index, null);
    // Cancel only dismisses, so no value is posted.
    AlertDialog dialog = dialogBuilder.setPositiveButton(R.string.cancel, null).create();

    // Set on the dialog's list view after create(), replacing any handling of the single-choice
    // rows.
    dialog.getListView().setOnItemClickListener(this::onItemClick);
    return dialog;
  }

  private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    dismiss();

    // A position at or past items.length, or null items, posts nothing.
    if (items != null  &&  position < items.length) {
      selectedItem.setValue(items[position]);
    }
  }

  /**
   * TAG_TITLE, TAG_INDEX and TAG_VALUES must match between newInstance and onCreate(Bundle).
   */
  private static final String TAG_TITLE = "title_key";
  private static final String TAG_INDEX = "index_key";
  private static final String TAG_VALUES = "items_key";
}
