package mao.filebrowses.viewmodel;

import androidx.databinding.q;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * List change callback that forwards changes to a weakly referenced adapter
 * to avoid memory leaks.
 */
public final class WeakAdapterObserver extends q.a_2 {

    /**
     * Only a weak reference is held, so the observer does not keep the adapter alive; after
     * collection every callback becomes a no-op.
     */
    private final WeakReference<RecyclerView.a_2> adapterRef;

    public WeakAdapterObserver(RecyclerView.a_2 adapter) {
        this.adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void a(q sender) {
        RecyclerView.a_2 adapter = adapterRef.get();
        if (adapter != null) {
            adapter.a.b();
        }
    }

    @Override
    public void a(q sender, int positionStart, int itemCount) {
        RecyclerView.a_2 adapter = adapterRef.get();
        if (adapter != null) {
            adapter.a(positionStart, itemCount);
        }
    }

    @Override
    public void a(q sender, int fromPosition, int toPosition, int itemCount) {
        RecyclerView.a_2 adapter = adapterRef.get();
        if (adapter != null) {
            // A move of itemCount items is forwarded as itemCount single moves, so with
            // fromPosition 2, toPosition 5 and itemCount 3 the pairs sent are 2 to 5, 3 to 6 and 4
            // to 7.
            for (int i = 0; i < itemCount; ++i) {
                adapter.b(fromPosition + i, toPosition + i);
            }
        }
    }

    @Override
    public void b(q sender, int positionStart, int itemCount) {
        RecyclerView.a_2 adapter = adapterRef.get();
        if (adapter != null) {
            adapter.c(positionStart, itemCount);
        }
    }

    @Override
    public void c(q sender, int positionStart, int itemCount) {
        RecyclerView.a_2 adapter = adapterRef.get();
        if (adapter != null) {
            adapter.d(positionStart, itemCount);
        }
    }
}
