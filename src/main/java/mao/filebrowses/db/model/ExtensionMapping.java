/*
 * Holds one extension-to-app entry and lets it be passed between components as a Parcel. The
 * public constructor builds it from values; the private one, reached through CREATOR, rebuilds it
 * from a Parcel written by writeToParcel.
 */
package mao.filebrowses.db.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model for the associations table: the app that opens files with an extension.
 */
public final class ExtensionMapping implements Parcelable {

    /**
     * Android finds this field by the name CREATOR when it unmarshals the type.
     */
    public static final Creator<ExtensionMapping> CREATOR = new Creator<ExtensionMapping>() {
        @Override
        public ExtensionMapping createFromParcel(Parcel source) {
            return new ExtensionMapping(source);
        }

        @Override
        public ExtensionMapping[] newArray(int size) {
            return new ExtensionMapping[size];
        }
    };

    public String extension;

    public String packageName;

    public String className;

    /**
     * True when the app opens the extension without asking ("open always").
     */
    public boolean isDefault;

    public ExtensionMapping(String extension, String packageName, String className, boolean isDefault) {
        this.extension = extension;
        this.packageName = packageName;
        this.className = className;
        this.isDefault = isDefault;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. isDefault travels as an int,
     * 1 for true and 0 for false, so any nonzero value reads back as true.
     */
    private ExtensionMapping(Parcel in) {
        this.extension = in.readString();
        this.packageName = in.readString();
        this.className = in.readString();
        this.isDefault = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extension);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeInt(isDefault ? 1 : 0);
    }

}
