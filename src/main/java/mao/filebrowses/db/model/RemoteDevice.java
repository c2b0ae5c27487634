/*
 * Row model for a remote device that can also be passed in a Parcel. The public constructors take
 * the given id or a random UUID and leave orderIndex at 0; the no-argument form uses an empty name
 * and Uri.EMPTY. writeToParcel and the Parcel constructor must keep the same field order (string,
 * string, Uri, int), or values are read into the wrong fields.
 */
package mao.filebrowses.db.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Model for the remote_devices table.
 */
public final class RemoteDevice implements Parcelable {

    public static final Creator<RemoteDevice> CREATOR = new Creator<RemoteDevice>() {
        @Override
        public RemoteDevice createFromParcel(Parcel source) {
            return new RemoteDevice(source);
        }

        @Override
        public RemoteDevice[] newArray(int size) {
            return new RemoteDevice[size];
        }
    };

    public String entryId;

    public String displayName;

    public Uri uri;

    public int orderIndex;

    public RemoteDevice() {
        this(UUID.randomUUID().toString(), "", Uri.EMPTY);
    }

    public RemoteDevice(String displayName, Uri uri) {
        this(UUID.randomUUID().toString(), displayName, uri);
    }

    public RemoteDevice(String entryId, String displayName, Uri uri) {
        this.entryId = entryId;
        this.displayName = displayName;
        this.uri = uri;
    }

    private RemoteDevice(Parcel in) {
        String entryId = in.readString();
        String displayName = in.readString();
        Uri uri = in.readParcelable(Uri.class.getClassLoader());
        // Nulls read from the Parcel are replaced with "" or Uri.EMPTY, so a restored object never
        // holds null in these fields.
        this.entryId = entryId == null ? "" : entryId;
        this.displayName = displayName == null ? "" : displayName;
        this.uri = uri == null ? Uri.EMPTY : uri;
        this.orderIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entryId);
        dest.writeString(displayName);
        dest.writeParcelable(uri, flags);
        dest.writeInt(orderIndex);
    }

}
