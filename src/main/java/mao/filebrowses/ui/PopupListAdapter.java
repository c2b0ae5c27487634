package mao.filebrowses.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.q;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.binding.FileItemBinding2;
import mao.filebrowses.ui.browser.BrowserViewModel;
import mao.filebrowses.ui.browser.BrowserViewModel2;
import mao.filebrowses.viewmodel.WeakAdapterObserver;

/**
 * Adapter for the popup file list; it shows viewModel.entries and also passes viewModel to each
 * row.
 */
public final class PopupListAdapter extends RecyclerView.a_2<RecyclerView.x> {
    private final BrowserViewModel2 viewModel;
    private List<BrowserViewModel> items;
    private WeakAdapterObserver observer;

    PopupListAdapter(BrowserViewModel2 viewModel) {
        this.viewModel = viewModel;
        List<BrowserViewModel> newItems = this.viewModel.entries;
        // Always true, because items is still null during construction.
        if (this.items != newItems) {
            List<BrowserViewModel> list = this.items;
            // When the list is observable, the observer is moved to it so item changes reach this
            // adapter.
            if (list instanceof q) {
                ((q<BrowserViewModel>) list).b(this.observer);
            }
            this.items = newItems;
            if (this.items instanceof q) {
                if (this.observer == null) {
                    // WeakAdapterObserver is given this adapter, so one observer per adapter is
                    // reused.
                    this.observer = new WeakAdapterObserver(this);
                }
                ((q<BrowserViewModel>) this.items).a(this.observer);
            }
            this.a.b();
        }
    }

    @Override public final RecyclerView.x a(ViewGroup parent, int viewType) {
        FileItemBinding2 binding = (FileItemBinding2) androidx.databinding.g.a(LayoutInflater.from(parent.getContext()), R.layout.popup_file_list_item, parent);
        return new PopupListHolder(binding);
    }

    @Override public final void a(RecyclerView.x holder, int position) {
        // Uses the holder's own position instead of the position argument.
        int i = holder.d();
        if (holder instanceof PopupListHolder) {
            FileItemBinding2 fileItemBinding2 = ((PopupListHolder) holder).binding;
            fileItemBinding2.setFileChooserState(this.viewModel);
            fileItemBinding2.setFileItem(this.items.get(i));
            fileItemBinding2.executePendingBindings();
        }
    }

    @Override public final int c() {
        List<BrowserViewModel> list = this.items;
        // A null list is shown as empty.
        return list == null ? 0 : list.size();
    }

    static final class PopupListHolder extends RecyclerView.x {
        private final FileItemBinding2 binding;

        PopupListHolder(FileItemBinding2 binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
