package mao.filebrowses.operations.rename;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel fields are written and read in the order prefix, suffix, enabled, label; both sides must
 * change together.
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
    public CharSequence prefix; // 前缀
    public CharSequence suffix; // 后缀
    public boolean enabled;
    public CharSequence label;

    public RenameSettings() {
        this.prefix = "";
        this.suffix = "";
        this.enabled = false;
        this.label = "";
    }

    private RenameSettings(Parcel source) {
        this.prefix = source.readString();
        this.suffix = source.readString();
        // enabled is stored as a byte, where any non-zero byte means true.
        this.enabled = source.readByte() != 0;
        this.label = source.readString();
    }

    public CharSequence getLabel() {
        // Returns a String copy; a null label throws here and in writeToParcel.
        return this.label.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.prefix.toString());
        dest.writeString(this.suffix.toString());
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.label.toString());
    }
}
