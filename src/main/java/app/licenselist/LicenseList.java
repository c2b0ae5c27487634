/*
 * Holds an ordered list of Notice entries and passes it between Android components as a
 * Parcelable. writeToParcel writes the list using each Notice's own parcel form, and the protected
 * constructor, reached through CREATOR, rebuilds it in the same order.
 */
package app.licenselist;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import de.psdev.licensesdialog.model.Notice;

import java.util.ArrayList;
import java.util.List;

public final class LicenseList implements Parcelable {
    /**
     * Public and mutable, so both add and direct edits change the same list that writeToParcel
     * writes.
     */
    public final List<Notice> licenses;

    public LicenseList() {
        licenses = new ArrayList<>();
    }

    public final void add(Notice license) {
        licenses.add(license);
    }

    // <editor-fold desc="Parcelable">
    protected LicenseList(@NonNull Parcel in) {
        // Reads with Notice.CREATOR, which must match the writeTypedList call in writeToParcel.
        // The rebuilt list is a new ArrayList, not the sender's instance.
        licenses = in.createTypedArrayList(Notice.CREATOR);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeTypedList(licenses);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<LicenseList> CREATOR = new Parcelable.Creator<LicenseList>() {
        @Override
        @NonNull
        public final LicenseList createFromParcel(@NonNull Parcel in) {
            return new LicenseList(in);
        }

        @Override
        @NonNull
        public final LicenseList[] newArray(int size) {
            return new LicenseList[size];
        }
    };
    // </editor-fold>
}
