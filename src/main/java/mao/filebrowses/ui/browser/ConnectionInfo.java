/*
 * A Parcelable data-binding form model holding an FTP or SFTP connection: URL, credentials, remote
 * path, compression and optional private key. It is either blank for a new connection or filled
 * from a saved RemoteDevice URI, whose query parameters carry the credentials and options. It is
 * passed between components through a Parcel in a fixed field order.
 */
package mao.filebrowses.ui.browser;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import mao.filebrowses.db.model.RemoteDevice;
import mao.filebrowses.ui.items.CloudItem;

public final class ConnectionInfo extends androidx.databinding.BaseObservable implements Parcelable {
	public final String id;
	public boolean sftp;
	public CharSequence url = "";
	public CharSequence username = "";
	public CharSequence password = "";
	public CharSequence path = "";
	public boolean compressed;
	public boolean usePrivateKey = false;
	public CharSequence privateKey = "";
	public CharSequence passphrase = "";

	/**
	 * A new connection has an empty id; only saved devices carry one.
	 */
	public ConnectionInfo(boolean sftp) {
		this.id = "";
		this.sftp = sftp;
	}

	/**
	 * The URL is rebuilt from scheme, authority and path only, dropping the query. Missing
	 * parameters become empty strings.
	 */
	public ConnectionInfo(CloudItem item) {
		RemoteDevice entry = item.entry;
		Uri uri = entry.uri;
		id = entry.entryId;
		sftp = "sftp".equals(uri.getScheme());
		url = new Uri.Builder()
			.scheme(uri.getScheme())
			.encodedAuthority(uri.getAuthority())
			.path(uri.getPath())
			.build()
			.toString();

		String username = uri.getQueryParameter("username");
		this.username = TextUtils.isEmpty(username) ? "" : username;

		String password = uri.getQueryParameter("password");
		this.password = TextUtils.isEmpty(password) ? "" : password;

		this.path = item.path;

		String compression = uri.getQueryParameter("compression");
		// Compression is on for any value except "0" and off when the parameter is absent, for
		// example "1" or "yes" give true.
		this.compressed = compression != null && !compression.equals("0");

		String privateKey = uri.getQueryParameter("privateKey");
		this.privateKey = TextUtils.isEmpty(privateKey) ? "" : privateKey;
		// Derived from the key text, not stored separately, so a saved device with a key always
		// reopens with the key option on.
		this.usePrivateKey = !TextUtils.isEmpty(this.privateKey);

		String passphrase = uri.getQueryParameter("passphrase");
		this.passphrase = TextUtils.isEmpty(passphrase) ? "" : passphrase;
	}

	/**
	 * The read order must match writeToParcel exactly.
	 */
	private ConnectionInfo(Parcel parcel) {
		id = parcel.readString();
		url = parcel.readString();
		username = parcel.readString();
		password = parcel.readString();
		path = parcel.readString();
		sftp = parcel.readByte() != 0;
		usePrivateKey = parcel.readByte() != 0;
		privateKey = parcel.readString();
		passphrase = parcel.readString();
		compressed = parcel.readByte() != 0;
	}

	/**
	 * The value must not be null; an equal value sends no notification.
	 */
	public final void setUrl(CharSequence url) {
		if (!url.equals(this.url)) {
			this.url = url;
			notifyPropertyChanged(73);
		}
	}

	public final void setPrivateKey(CharSequence privateKey) {
		if (!privateKey.equals(this.privateKey)) {
			this.privateKey = privateKey;
			notifyPropertyChanged(75);
		}
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(url.toString());
		parcel.writeString(username.toString());
		parcel.writeString(password.toString());
		parcel.writeString(path.toString());
		parcel.writeByte(sftp ? (byte) 1 : 0);
		parcel.writeByte(usePrivateKey ? (byte) 1 : 0);
		parcel.writeString(privateKey.toString());
		parcel.writeString(passphrase.toString());
		parcel.writeByte(compressed ? (byte) 1 : 0);
	}

	public static final Creator<ConnectionInfo> CREATOR = new Creator() {
		@Override
		public final Object createFromParcel(Parcel parcel) {
			return new ConnectionInfo(parcel);
		}

		@Override
		public final Object[] newArray(int i) {
			return new ConnectionInfo[i];
		}
	};
}
