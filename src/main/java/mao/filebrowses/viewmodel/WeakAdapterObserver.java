/*
 * Forwards ObservableList changes to a RecyclerView adapter held only through a weak reference, so
 * a longer-lived list does not keep the adapter reachable. Once the adapter is collected, every
 * callback does nothing.
 */
package mao.filebrowses.viewmodel;

import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * List change callback that forwards changes to a weakly referenced adapter
 * to avoid memory leaks.
 */
public final class WeakAdapterObserver extends ObservableList.OnListChangedCallback {

    private final WeakReference<RecyclerView.Adapter> adapterRef;

    public WeakAdapterObserver(RecyclerView.Adapter adapter) {
        this.adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void onChanged(ObservableList sender) {
        // Read once into a local, so the adapter cannot be cleared between the null check and the
        // notify call.
        RecyclerView.Adapter adapter = adapterRef.get();
        if (adapter != null) {
            // A general change gives no positions, so the adapter is told its whole data set
            // changed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemRangeChanged(ObservableList sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeMoved(ObservableList sender, int fromPosition, int toPosition, int itemCount) {
        RecyclerView.Adapter adapter = adapterRef.get();
        if (adapter != null) {
            // Each item in the range is reported as its own move at the same offset; example: from
            // 2 to 5 with count 2 gives moves 2 to 5 and 3 to 6.
            for (int i = 0; i < itemCount; ++i) {
                adapter.notifyItemMoved(fromPosition + i, toPosition + i);
            }
        }
    }

    @Override
    public void onItemRangeInserted(ObservableList sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeRemoved(ObservableList sender, int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = adapterRef.get();
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }
}
