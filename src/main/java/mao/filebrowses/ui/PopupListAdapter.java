/*
 * Adapter that lists the ExplorerViewModel's entries in a popup, binding each row to both the
 * shared view model and its own BrowserViewModel. When the entries list is observable, a
 * WeakAdapterObserver is registered on it so that list changes reach the adapter.
 */
package mao.filebrowses.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.binding.PopupFileListItemBinding;
import mao.filebrowses.ui.browser.BrowserViewModel;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.viewmodel.WeakAdapterObserver;

public final class PopupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ExplorerViewModel viewModel;
    private List<BrowserViewModel> items;
    private WeakAdapterObserver observer;

    PopupListAdapter(ExplorerViewModel viewModel) {
        this.viewModel = viewModel;
        // The list is read once, at construction; if viewModel.entries is later set to a different
        // list, this adapter does not see it.
        List<BrowserViewModel> newItems = this.viewModel.entries;
        if (this.items != newItems) {
            List<BrowserViewModel> list = this.items;
            if (list instanceof ObservableList) {
                ((ObservableList<BrowserViewModel>) list).removeOnListChangedCallback(this.observer);
            }
            this.items = newItems;
            if (this.items instanceof ObservableList) {
                if (this.observer == null) {
                    // Created once and reused as the listener registered on the observable list.
                    this.observer = new WeakAdapterObserver(this);
                }
                ((ObservableList<BrowserViewModel>) this.items).addOnListChangedCallback(this.observer);
            }
            this.notifyDataSetChanged();
        }
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PopupFileListItemBinding binding = androidx.databinding.DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.popup_file_list_item, parent, false);
        return new PopupListHolder(binding);
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row index comes from the holder's layout position, not from the position parameter.
        int i = holder.getLayoutPosition();
        if (holder instanceof PopupListHolder) {
            PopupFileListItemBinding binding = ((PopupListHolder) holder).binding;
            // Every row is bound to the same view model, so the row layout can read chooser-wide
            // state next to its own item.
            binding.setFileChooserState(this.viewModel);
            binding.setFileItem(this.items.get(i));
            binding.executePendingBindings();
        }
    }

    @Override public final int getItemCount() {
        List<BrowserViewModel> list = this.items;
        // A null list is shown as zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    static final class PopupListHolder extends RecyclerView.ViewHolder {
        private final PopupFileListItemBinding binding;

        PopupListHolder(PopupFileListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
