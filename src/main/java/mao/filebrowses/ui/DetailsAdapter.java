/*
 * RecyclerView adapter that shows FileEntry items in the file_item_details layout, binding each
 * row through data binding. When the list is an ObservableList, a callback that holds the adapter
 * through a WeakReference forwards each list change to the matching notify call, so the list does
 * not keep the adapter alive. Once the adapter has been collected, events are dropped.
 */
package mao.filebrowses.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.binding.ItemBindingBase;
import mao.filebrowses.ui.browser.FileEntry;

public class DetailsAdapter extends RecyclerView.Adapter {
    public static final String TAG = "DetailsAdapter";

    private List<FileEntry> entries;
    private ListChangeCallback callback;

    public DetailsAdapter(List<FileEntry> newEntries) {
        // In the constructor entries starts out null, so any non-null list passes this check and
        // is attached.
        if (entries != newEntries) {
            List<FileEntry> oldEntry = entries;
            if (oldEntry instanceof ObservableList) {
                ((ObservableList<FileEntry>) oldEntry).removeOnListChangedCallback(callback);
            }
            this.entries = newEntries;
            // Only an observable list gets the callback; a plain List is shown as given, and later
            // edits to it are not reported to the view.
            if (entries instanceof ObservableList) {
                if (callback == null) {
                    callback = new ListChangeCallback(this);
                }

                ((ObservableList<FileEntry>) this.entries).addOnListChangedCallback(callback);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        ItemBindingBase binding = androidx.databinding.DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), R.layout.file_item_details, parent, false);
        return new DetailsHolder(binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DetailsHolder holder = (DetailsHolder) viewHolder;
        // executePendingBindings applies the new item at once, so a recycled row does not show the
        // previous item's values for a frame.
        holder.binding.setFileItemModel(entries.get(position));
        holder.binding.executePendingBindings();
    }

    @Override
    public final int getItemCount() {
        // Requires a non-null entries list.
        return entries.size();
    }

    static final class DetailsHolder extends RecyclerView.ViewHolder {
        ItemBindingBase binding;

        DetailsHolder(ItemBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    final static class ListChangeCallback extends ObservableList.OnListChangedCallback<ObservableList<FileEntry>> {
        /**
         * A weak reference, so a list that outlives the adapter does not keep the adapter alive
         * through this callback.
         */
        private final WeakReference<RecyclerView.Adapter> adapterRef;

        ListChangeCallback(DetailsAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override public final void onChanged(ObservableList<FileEntry> sender) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override public final void onItemRangeChanged(ObservableList<FileEntry> sender, int positionStart, int itemCount) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public final void onItemRangeMoved(ObservableList<FileEntry> sender, int fromPosition, int toPosition, int itemCount) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemMoved(fromPosition, toPosition);
            }
        }

        @Override
        public final void onItemRangeInserted(ObservableList<FileEntry> sender, int positionStart, int itemCount) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public final void onItemRangeRemoved(ObservableList<FileEntry> sender, int positionStart, int itemCount) {
            RecyclerView.Adapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }
    }
}
