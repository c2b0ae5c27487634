/*
 * Adds data-binding change events to an ArrayMap, reporting the affected key after each put, value
 * replacement or removal. The MapChangeRegistry is created by the first addOnMapChangedCallback,
 * so no events are sent until then. retainAll removes entries through removeAt, which does the
 * reporting.
 */
package app.util;

import androidx.collection.ArrayMap;
import androidx.databinding.MapChangeRegistry;
import androidx.databinding.ObservableMap;

import java.util.Collection;

public final class ObservableArrayMap<K, V> extends ArrayMap<K, V> implements ObservableMap<K, V> {
    private transient MapChangeRegistry listeners;

    private void notifyChange(Object key) {
        if (listeners != null) {
            listeners.notifyCallbacks(this, 0, key);
        }
    }

    @Override
    public final void addOnMapChangedCallback(ObservableMap.OnMapChangedCallback<? extends ObservableMap<K, V>, K, V> listener) {
        if (listeners == null) {
            listeners = new MapChangeRegistry();
        }
        listeners.add(listener);
    }

    @Override
    public final void removeOnMapChangedCallback(ObservableMap.OnMapChangedCallback<? extends ObservableMap<K, V>, K, V> listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public final V put(K k, V v) {
        super.put(k, v);
        notifyChange(k);
        return v;
    }

    @Override
    public final void clear() {
        if (!this.isEmpty()) {
            super.clear();
            // The event carries a null key because no single key applies; an already empty map
            // sends nothing.
            notifyChange(null);
        }
    }

    @Override
    public final V remove(Object o) {
        // super.remove removes through removeAt, which reports the key.
        return super.remove(o);
    }

    @Override
    public final V setValueAt(int i, V v) {
        // The key is read first so that the change is reported under it.
        K key = keyAt(i);
        final V result = super.setValueAt(i, v);
        notifyChange(key);
        return result;
    }

    @Override
    public final V removeAt(int i) {
        // Read before removal, since afterwards the index no longer holds this key.
        K key = keyAt(i);
        final V result = super.removeAt(i);
        if (result != null) {
            notifyChange(key);
        }
        return result;
    }

    @Override
    public final boolean retainAll(Collection<?> collection) {
        boolean result = false;
        // Walks from the end so that each removeAt shifts only indices already visited; each
        // removal sends its own event.
        for (int i = size() - 1; i >= 0; i--) {
            K key = keyAt(i);
            if (!collection.contains(key)) {
                removeAt(i);
                result = true;
            }
        }
        return result;
    }
}
