/*
 * A data-binding model for an archive-creation form that offers ZIP as the format, compression
 * levels 0 to 9 (default "9") and AES128/192/256 encryption (default AES256). The form reads and
 * writes its public fields directly, and only setName notifies observers.
 */
package mao.filebrowses.ui.browser;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import java.util.Arrays;

public final class ArchiveOptions extends androidx.databinding.BaseObservable {
	public final ObservableList<CharSequence> formats = new ObservableArrayList<>();
	public final ObservableList<CharSequence> compressionLevels = new ObservableArrayList<>();
	public final ObservableList<CharSequence> encryptionMethods = new ObservableArrayList<>();
	public CharSequence name;
	public CharSequence compressionLevel;
	public CharSequence encryptionMethod;
	public CharSequence format;
	public CharSequence password;
	public boolean encrypted;

	public ArchiveOptions() {
		formats.add("ZIP");

		compressionLevel = "9";
		for (int i = 0; i < 10; i++) {
			compressionLevels.add(String.valueOf(i));
		}

		encryptionMethod = "AES256";
		// The default "AES256" is also in this list, so a picker bound to both shows it as the
		// chosen item.
		encryptionMethods.addAll(Arrays.asList("AES128", "AES192", "AES256"));
	}

	/**
	 * The name must not be null, since equals is called on it; setting an equal value sends no
	 * notification.
	 */
	public final void setName(CharSequence name) {
		if (!name.equals(this.name)) {
			this.name = name;
			notifyPropertyChanged(39);
		}
	}
}
