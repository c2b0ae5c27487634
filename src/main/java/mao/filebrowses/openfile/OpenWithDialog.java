/*
 * Shows a bottom sheet listing the activities that can handle a given intent, and launches the one
 * the user picks. newInstance stores the intent in the fragment arguments. onCreate reads it back,
 * puts the shared view model into sharing mode and asks it to load matching apps. onCreateView
 * then binds that view model and its item list to a RecyclerView. AppListAdapter draws the list
 * and follows changes to it through WeakListListener, so updates from the view model reach the
 * rows without the list holding the adapter strongly.
 */
package mao.filebrowses.openfile;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import mao.common.dialog.BaseDialogFragment;
import mao.common.view.ButtonBottomSheetDialog;
import mao.filebrowses.R;
import mao.filebrowses.binding.IconTextBinding;
import mao.filebrowses.binding.RecyclerBindingBase;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Preconditions;

public final class OpenWithDialog extends BaseDialogFragment
    implements DialogInterface.OnClickListener {
  /**
   * Set from the arguments in onCreate, and given an explicit component just before launch.
   */
  private Intent targetIntent;
  private OpenFileViewModel viewModel;
  private RecyclerBindingBase binding;

  public static OpenWithDialog newInstance(Intent target) {
    OpenWithDialog dialog = new OpenWithDialog();
    Bundle args = new Bundle();
    // Kept in the arguments rather than only in a field, so the intent survives the fragment being
    // recreated.
    args.putParcelable("intent_key", target);
    dialog.setArguments(args);
    return dialog;
  }

  private static void hideButtonPanel(DialogInterface dialog) {
    ((ButtonBottomSheetDialog) dialog).buttonPanel.setVisibility(View.GONE);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    Preconditions.requireNonNull(activity);
    // A ButtonBottomSheetDialog is used so that hideButtonPanel can reach its button panel.
    return new ButtonBottomSheetDialog(activity, getTheme());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    binding =
        DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_shared_file_content, parent, false);
    // Relies on onCreate having run first, since the view model and its items are set there. The
    // fragment lifecycle calls onCreate before onCreateView.
    binding.setState(viewModel);
    binding.activitiesView.setAdapter(new AppListAdapter(viewModel.items));
    // The button panel is set to GONE on every show: a tap on an app launches it at once, so the
    // sheet has no buttons.
    getDialog().setOnShowListener(OpenWithDialog::hideButtonPanel);
    return binding.getRoot();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    Preconditions.requireNonNull(args);
    targetIntent = args.getParcelable("intent_key");
    viewModel = ViewModels.getOpenFileViewModel(this);
    viewModel.sharingMode = true;
    // Loading here runs once per fragment instance, while onCreateView can run again whenever the
    // view is rebuilt.
    viewModel.loadApps(targetIntent);
  }

  void launchComponent(String packageName, String className) {
    // Overwrites any component already on the intent. startActivitySafely reports a failed start
    // with a toast instead of throwing.
    targetIntent.setComponent(new ComponentName(packageName, className));
    FileOpener.startActivitySafely(getContext(), targetIntent);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detaching the adapter lets the RecyclerView release its rows when the view goes away while
    // the fragment stays alive.
    binding.activitiesView.setAdapter(null);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The sheet is dismissed before the launch. The allowing-state-loss variant does not throw if
    // state has already been saved. A null selection launches nothing.
    dismissAllowingStateLoss();
    ResolvedApp app = viewModel.selectedApp.getValue();
    if (app != null) {
      launchComponent(
          app.resolveInfo.activityInfo.packageName, app.resolveInfo.activityInfo.name);
    }
  }

  static final class WeakListListener
      extends ObservableList.OnListChangedCallback<ObservableList<ResolvedApp>> {
    /**
     * Weak so that the observable list, which lives in the view model, does not keep the adapter
     * and its views alive. Each callback does nothing once the adapter has been collected.
     */
    private WeakReference<AppListAdapter> adapterRef;

    WeakListListener(AppListAdapter adapter) {
      adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void onChanged(ObservableList<ResolvedApp> sender) {
      AppListAdapter adapter = adapterRef.get();
      if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(
        ObservableList<ResolvedApp> sender, int positionStart, int count) {
      AppListAdapter adapter = adapterRef.get();
      if (adapter != null) adapter.notifyItemRangeChanged(positionStart, count);
    }

    @Override
    public void onItemRangeMoved(
        ObservableList<ResolvedApp> sender, int from, int to, int itemCount) {
      AppListAdapter adapter = adapterRef.get();
      if (adapter != null) adapter.notifyItemMoved(from, to);
    }

    @Override
    public void onItemRangeInserted(
        ObservableList<ResolvedApp> sender, int positionStart, int itemCount) {
      AppListAdapter adapter = adapterRef.get();
      if (adapter != null) adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(
        ObservableList<ResolvedApp> sender, int positionStart, int itemCount) {
      AppListAdapter adapter = adapterRef.get();
      if (adapter != null) adapter.notifyItemRangeRemoved(positionStart, itemCount);
    }
  }

  public static final class AppListAdapter extends RecyclerView.Adapter {
    private WeakListListener listListener;
    private List<ResolvedApp> items;

    AppListAdapter(List<ResolvedApp> items) {
      // In a new adapter, items is still null, so any non-null list passes this check. The weak
      // listener is registered if the list is observable, and a full refresh follows.
      List<ResolvedApp> oldVal = this.items;
      if (oldVal != items) {
        if (oldVal instanceof ObservableList) {
          ((ObservableList) oldVal).removeOnListChangedCallback(listListener);
        }
        this.items = items;
        if (items instanceof ObservableList) {
          if (listListener == null) {
            listListener = new WeakListListener(this);
          }
          ((ObservableList) items).addOnListChangedCallback(listListener);
        }
        notifyDataSetChanged();
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());

      IconTextBinding binding =
          DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_list_item, parent, false);
      return new AppViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      AppViewHolder appHolder = (AppViewHolder) holder;
      appHolder.binding.setItem(items.get(position));
      // executePendingBindings applies the new item at once, so the row is measured with its data
      // rather than on the next frame.
      appHolder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
      // A null list is shown as empty.
      return items == null ? 0 : items.size();
    }

    public static final class AppViewHolder extends RecyclerView.ViewHolder {
      public final IconTextBinding binding;

      AppViewHolder(IconTextBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
      }
    }
  }
}
