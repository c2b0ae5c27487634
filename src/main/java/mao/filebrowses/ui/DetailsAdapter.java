package mao.filebrowses.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.q;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.binding.ItemBindingBase;
import mao.filebrowses.ui.browser.FileEntry;

/**
 * Adapter for the detail rows of FileEntry; it tracks an observable list through
 * ListChangeCallback.
 */
public class DetailsAdapter extends RecyclerView.a_2 {
    public static final String TAG = "mao.filebrowses.ui.c";

    private List<FileEntry> entries;
    private ListChangeCallback callback;

    public DetailsAdapter(List<FileEntry> newEntries) {
        // Always true, because entries is still null when the constructor starts.
        if (entries != newEntries) {
            List<FileEntry> oldEntry = entries;
            // The old list can never be observable here, so only the new list is registered.
            if (oldEntry instanceof q) {
                ((q<FileEntry>) oldEntry).b(callback);
            }
            this.entries = newEntries;
            if (entries instanceof q) {
                if (callback == null) {
                    callback = new ListChangeCallback(this);
                }

                ((q<FileEntry>) this.entries).a(callback);
            }
            a.b();
        }
    }

    @Override
    public final RecyclerView.x a(ViewGroup parent, int viewType) {
        ItemBindingBase binding = (ItemBindingBase) androidx.databinding.g.a(
                LayoutInflater.from(parent.getContext()), R.layout.file_item_details, parent);
        return new DetailsHolder(binding);
    }

    @Override
    public final void a(RecyclerView.x viewHolder, int position) {
        DetailsHolder holder = (DetailsHolder) viewHolder;
        holder.binding.setFileItemModel(entries.get(position));
        holder.binding.executePendingBindings();
    }

    @Override
    public final int c() {
        // Unlike PopupListAdapter, a null list throws here.
        return entries.size();
    }

    static final class DetailsHolder extends RecyclerView.x {
        ItemBindingBase binding;

        DetailsHolder(ItemBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holds the adapter weakly so a long-lived observable list does not keep the adapter alive;
     * each event is forwarded only while the adapter still exists.
     */
    final static class ListChangeCallback extends q.a_2<q<FileEntry>> {
        private final WeakReference<RecyclerView.a_2> adapterRef;

        ListChangeCallback(DetailsAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override public final void a(q<FileEntry> sender) {
            RecyclerView.a_2 adapter = adapterRef.get();
            if (adapter != null) {
                adapter.a.b();
            }
        }

        @Override public final void a(q<FileEntry> sender, int positionStart, int itemCount) {
            RecyclerView.a_2 adapter = adapterRef.get();
            if (adapter != null) {
                adapter.a(positionStart, itemCount);
            }
        }

        /**
         * The itemCount argument is ignored; only the single from and to positions are forwarded.
         */
        @Override
        public final void a(q<FileEntry> sender, int fromPosition, int toPosition, int itemCount) {
            RecyclerView.a_2 adapter = adapterRef.get();
            if (adapter != null) {
                adapter.b(fromPosition, toPosition);
            }
        }

        @Override
        public final void b(q<FileEntry> sender, int positionStart, int itemCount) {
            RecyclerView.a_2 adapter = adapterRef.get();
            if (adapter != null) {
                adapter.c(positionStart, itemCount);
            }
        }

        @Override
        public final void c(q<FileEntry> sender, int positionStart, int itemCount) {
            RecyclerView.a_2 adapter = adapterRef.get();
            if (adapter != null) {
                adapter.d(positionStart, itemCount);
            }
        }
    }
}
