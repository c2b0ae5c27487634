package mao.filebrowses.ui.browser;

import androidx.databinding.m;
import androidx.databinding.q;

import java.util.Arrays;

public final class ArchiveOptions extends androidx.databinding.a_2 {
	public final q<CharSequence> formats = new m<>();
	public final q<CharSequence> compressionLevels = new m<>();
	public final q<CharSequence> encryptionMethods = new m<>();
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
			a(39);
		}
	}
}
