package mao.filebrowses.ui.browser;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import java.util.Arrays;

public final class ArchiveOptions extends androidx.databinding.BaseObservable {
	public final ObservableList<CharSequence> formats = new ObservableArrayList<>();
	public final ObservableList<CharSequence> compressionLevels = new ObservableArrayList<>();
	public final ObservableList<CharSequence> encryptionMethods = new ObservableArrayList<>();
	public CharSequence password;
	public CharSequence compressionLevel;
	public CharSequence encryption;
	public CharSequence format;
	public CharSequence formatLabel;
	public boolean encrypted;

	public ArchiveOptions() {
		formats.add("ZIP");

		// Defaults to the highest of levels 0 to 9.
		compressionLevel = "9";
		for (int i = 0; i < 10; i++) {
			compressionLevels.add(String.valueOf(i));
		}

		encryption = "AES256";
		encryptionMethods.addAll(Arrays.asList("AES128", "AES192", "AES256"));
	}

	public final void setPassword(CharSequence password) {
		if (!password.equals(this.password)) {
			this.password = password;
			notifyPropertyChanged(39);
		}
	}
}
