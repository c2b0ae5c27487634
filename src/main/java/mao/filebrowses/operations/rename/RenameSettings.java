package mao.filebrowses.operations.rename;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel fields are written and read in the order namePattern, searchText, useRegex, replacement;
 * both sides must change together.
 */
public final class RenameSettings extends androidx.databinding.BaseObservable implements Parcelable {

    public static final Creator<RenameSettings> CREATOR = new Creator<RenameSettings>() {
        @Override
        public RenameSettings createFromParcel(Parcel source) {
            return new RenameSettings(source);
        }

        @Override
        public RenameSettings[] newArray(int size) {
            return new RenameSettings[size];
        }
    };
    public CharSequence namePattern;
    public CharSequence searchText;
    public boolean useRegex;
    public CharSequence replacement;

    public RenameSettings() {
        this.namePattern = "";
        this.searchText = "";
        this.useRegex = false;
        this.replacement = "";
    }

    private RenameSettings(Parcel source) {
        this.namePattern = source.readString();
        this.searchText = source.readString();
        // useRegex is stored as a byte, where any non-zero byte means true.
        this.useRegex = source.readByte() != 0;
        this.replacement = source.readString();
    }

    public CharSequence getReplacement() {
        // Returns a String copy; a null replacement throws here and in writeToParcel.
        return this.replacement.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.namePattern.toString());
        dest.writeString(this.searchText.toString());
        dest.writeByte(this.useRegex ? (byte) 1 : (byte) 0);
        dest.writeString(this.replacement.toString());
    }
}
