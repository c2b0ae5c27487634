/*
 * Shows the editor's open tabs as a RecyclerView list in a popup. The constructor adopts the view
 * model's tabs list as its items and registers a WeakAdapterObserver callback on it, so list
 * changes reach this adapter. Each row inflates popup_text_list_item through data binding. Binding
 * a row hands the whole view model and that row's TextDocument to the layout. The list is shared
 * with the view model, not copied, so the row count follows its current size.
 */
package mao.filebrowses.plugin.editor;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.binding.PopupTextListItemBinding;
import mao.filebrowses.plugin.editor.state.EditorViewModel;
import mao.filebrowses.plugin.editor.state.TextDocument;
import mao.filebrowses.viewmodel.WeakAdapterObserver;

/**
 * Adapter for the popup text list.
 */
public final class PopupTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final EditorViewModel viewModel;
    private List<TextDocument> items;
    private WeakAdapterObserver observer;

    PopupTextAdapter(EditorViewModel viewModel) {
        super();
        this.viewModel = viewModel;

        // reset items
        final ObservableList<TextDocument> tabs = viewModel.tabs;
        // items is still null when the constructor runs, so this branch runs on construction. The
        // body detaches the callback from any earlier list before adopting the new one, and
        // attaches it only when the list is observable.
        if (this.items != tabs) {
            if (this.items instanceof ObservableList)
                ((ObservableList)this.items).removeOnListChangedCallback(observer);

            this.items = tabs;

            if (this.items instanceof ObservableList) {
                // One observer is created lazily and reused for any later list.
                if (this.observer == null)
                    this.observer = new WeakAdapterObserver(this);
                ((ObservableList)this.items).addOnListChangedCallback(observer);
            }

            // Tells the RecyclerView to rebind every row against the adopted list.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final PopupTextListItemBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.popup_text_list_item, parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        position = holder.getAdapterPosition();

        if (holder instanceof ItemViewHolder) {
            final TextDocument document = items.get(position);
            PopupTextListItemBinding binding = ((ItemViewHolder) holder) .binding;
            // Both variables are set before executePendingBindings, so the row's expressions are
            // evaluated immediately with this document rather than on a later frame.
            binding.setEditorFile(viewModel);
            binding.setEditorState(document);
            binding.executePendingBindings();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows.
        return null == items ? 0 : items.size();
    }

    /* ************************************************************
     *                            ItemViewHolder
     * ************************************************************ */

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so onBindViewHolder can set variables on this row without looking views up again.
         */
        private final PopupTextListItemBinding binding;

        ItemViewHolder(PopupTextListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
