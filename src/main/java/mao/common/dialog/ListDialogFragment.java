/*
 * Shows a list of strings in an alert dialog and publishes the tapped string through a LiveData
 * field. newInstance packs the title resource and the items into the fragment arguments, and
 * onCreate reads them back into fields. onCreateDialog builds the dialog from those fields. A tap
 * dismisses the dialog and then posts the chosen string, so callers observe selectedItem on the
 * same instance they show.
 */
package mao.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import mao.filebrowses.R;
import app.util.Preconditions;

/**
 * Shows alert dialog with given items and set clicked entry
 * item to 'selectedItem'.
 */
public final class ListDialogFragment extends BaseDialogFragment  {
  private int title;
  private String[] items;

  /**
   * Created per instance in the constructor, not kept in the arguments; setValue runs from the
   * item click on the main thread, as LiveData requires.
   */
  public final MutableLiveData<String> selectedItem;

  public ListDialogFragment() {
    selectedItem = new MutableLiveData<>();
  }
  /**
   * Title and items are stored under TAG_TITLE and TAG_VALUES, the keys onCreate(Bundle) reads back.
   */
  public static ListDialogFragment newInstance(int titleRes, String[] values) {
    Bundle args = new Bundle();
    ListDialogFragment fragment = new ListDialogFragment();

    args.putInt(TAG_TITLE, titleRes);
    args.putStringArray(TAG_VALUES, values);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    Preconditions.requireNonNull(bundle);

    title = bundle.getInt(TAG_TITLE);
    items = bundle.getStringArray(TAG_VALUES);
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    Preconditions.requireNonNull(activity);
    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
        android.R.layout.simple_list_item_1, items);

    // Both listeners are null: the adapter's own click handling is replaced on the list view
    // below, and the Close button only dismisses, leaving selectedItem untouched.
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(title)
        .setAdapter(adapter, null)
        .setPositiveButton(R.string.close, null)
        .create();
    dialog.getListView().setOnItemClickListener(this::onItemClick);
    return dialog;
  }

  private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    dismiss();

    // Guards against null items (arguments without TAG_VALUES) and out-of-range positions; with
    // three items, position 3 publishes nothing.
    if (items != null  &&  position < items.length) {
      selectedItem.setValue(items[position]);
    }
  }

  /**
   * These keys are shared by newInstance and onCreate(Bundle), so renaming one alone stops the arguments
   * being found.
   */
  private static final String TAG_TITLE = "title_key";
  private static final String TAG_VALUES = "items_key";
}
