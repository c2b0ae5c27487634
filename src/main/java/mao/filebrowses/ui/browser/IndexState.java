/*
 * A Parcelable, bindable holder for a single int index that survives being passed through a
 * Parcel.
 */
package mao.filebrowses.ui.browser;

import android.os.Parcel;
import android.os.Parcelable;

public final class IndexState extends androidx.databinding.BaseObservable implements Parcelable {
	public int index;

	public IndexState(int index) {
		this.index = index;
	}

	private IndexState(Parcel parcel) {
		this.index = parcel.readInt();
	}

	/**
	 * Assigning index sends nothing, so callers invoke this to notify both property ids bound to
	 * it.
	 */
	public final void notifyChanged() {
		notifyPropertyChanged(13);
		notifyPropertyChanged(27);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(index);
	}

	public static final Parcelable.Creator<IndexState> CREATOR = new Parcelable.Creator() {
		@Override
		public final Object createFromParcel(Parcel parcel) {
			return new IndexState(parcel);
		}

		@Override
		public final Object[] newArray(int i) {
			return new IndexState[i];
		}
	};
}
