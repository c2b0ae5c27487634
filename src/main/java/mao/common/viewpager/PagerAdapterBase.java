/*
 * A base class for pager adapters. Subclasses supply getCount and isViewFromObject and override
 * instantiateItem and destroyItem, which throw by default. The other hooks do nothing.
 * notifyDataSetChanged calls the single observer registered through the package-private
 * setDataSetObserver, then notifies the observers held by dataSetObservable.
 */
package mao.common.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase {

    /**
     * Observers held here are notified after the single dataSetObserver.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    private DataSetObserver dataSetObserver;

    public abstract int getCount();

    /**
     * Subclasses must override this, since the default throws.
     */
    public Object instantiateItem(final ViewGroup container, final int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    /**
     * Subclasses must override this as well; calling it without an override throws.
     */
    public void destroyItem(final int position, final Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void startUpdate() {
    }

    public void finishUpdate(final ViewGroup container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(final Parcelable state, final ClassLoader loader) {
    }

    public void setPrimaryItem(final Object object) {
    }

    public int getItemPosition(final Object object) {
        return -1;
    }

    public final void notifyDataSetChanged() {
        // Locking on this keeps the field read consistent with setDataSetObserver. The observer's
        // onChanged runs while the lock is held.
        synchronized (this) {
            if (dataSetObserver != null) {
                dataSetObserver.onChanged();
            }
        }
        // dataSetObservable is notified outside the lock.
        dataSetObservable.notifyChanged();
    }


    final void setDataSetObserver(final DataSetObserver observer) {
        synchronized (this) {
            this.dataSetObserver = observer;
        }
    }


}
