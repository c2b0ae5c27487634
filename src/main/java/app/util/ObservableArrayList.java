/*
 * Adds data-binding change events to an ArrayList. Each mutating override runs the ArrayList
 * operation first and then reports the affected range to the ListChangeRegistry as an insert,
 * removal, change or move, so callbacks see the updated list. remove(Object) and swap route
 * through other members, so each change is reported once.
 */
package app.util;

import androidx.databinding.ListChangeRegistry;
import androidx.databinding.ObservableList;

import java.util.ArrayList;
import java.util.Collection;

public final class ObservableArrayList <T> extends ArrayList<T> implements ObservableList<T> {
    /**
     * Transient, so it is null after Java deserialization; that is why every use checks it and
     * addOnListChangedCallback recreates it.
     */
    private transient ListChangeRegistry listeners = new ListChangeRegistry();

    @Override
    public final void addOnListChangedCallback(ObservableList.OnListChangedCallback listener) {
        if (listeners == null) {
            listeners = new ListChangeRegistry();
        }
        listeners.add(listener);
    }

    @Override
    public final void removeOnListChangedCallback(ObservableList.OnListChangedCallback listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (listeners != null) {
            listeners.notifyInserted(this, positionStart, itemCount);
        }
    }

    private void notifyItemRangeRemoved(int positionStart, int itemCount) {
        if (listeners != null) {
            listeners.notifyRemoved(this, positionStart, itemCount);
        }
    }

    @Override
    public final void add(int location, T object) {
        super.add(location, object);
        notifyItemRangeInserted(location, 1);
    }

    @Override
    public final boolean add(T object) {
        super.add(object);
        // The new item is last, so a list that held three items reports the insert at index 3.
        notifyItemRangeInserted(this.size() - 1, 1);
        return true;
    }

    @Override
    public final boolean addAll(int location, Collection<? extends T> collection) {
        boolean result = super.addAll(location, collection);
        if (result) {
            // Sent only when the list changed; the count is the collection's size, so inserting
            // [x, y] at 1 reports two items at 1.
            notifyItemRangeInserted(location, collection.size());
        }
        return result;
    }

    @Override
    public final boolean addAll(Collection<? extends T> collection) {
        int oldSize = this.size();
        boolean result = super.addAll(collection);
        if (result) {
            notifyItemRangeInserted(oldSize, this.size() - oldSize);
        }
        return result;
    }

    @Override
    public final void clear() {
        int oldSize = this.size();
        super.clear();
        // An already empty list sends no event.
        if (oldSize != 0) {
            notifyItemRangeRemoved(0, oldSize);
        }
    }

    @Override
    protected final void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        // removeRange(2, 5) reports three items removed starting at 2.
        notifyItemRangeRemoved(fromIndex, toIndex - fromIndex);
    }

    @Override
    public final T remove(int location) {
        T result = super.remove(location);
        notifyItemRangeRemoved(location, 1);
        return result;
    }

    @Override
    public final boolean remove(Object object) {
        int location = this.indexOf(object);
        if (location >= 0) {
            // Delegates to remove(int), which sends the single removal event.
            this.remove(location);
            return true;
        }
        return false;
    }

    @Override
    public final T set(int index, T object) {
        T result = super.set(index, object);
        if (listeners != null) {
            listeners.notifyChanged(this, index, 1);
        }
        return result;
    }

    public final void swap(int fromPosition, int toPosition) {
        T fromObject = this.get(fromPosition);
        // The inner super.set puts fromObject at toPosition and returns the old item from there,
        // which then goes to fromPosition; super.set keeps the set override from sending change
        // events. Example: [a, b, c] with swap(0, 2) becomes [c, b, a].
        super.set(fromPosition, super.set(toPosition, fromObject));
        // reports a move of one item
        if (listeners != null) {
            listeners.notifyMoved(this, fromPosition, toPosition, 1);
        }
    }
}
