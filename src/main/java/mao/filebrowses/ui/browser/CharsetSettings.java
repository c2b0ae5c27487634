package mao.filebrowses.ui.browser;

import mao.archive.fs.ArchiveOptions;
import mao.filebrowses.ui.BaseApp;

public final class CharsetSettings extends androidx.databinding.BaseObservable {
	public CharSequence charset;
	public CharSequence password;
	public final ArchiveOptions settings;

	public CharsetSettings(ArchiveOptions settings) {
		this.settings = settings;
		this.charset = settings.charset;
		this.password = settings.password;
	}

	/**
	 * A null charset falls back to UTF-8.
	 */
	private void applyCharset() {
		settings.setCharset(charset == null ? "UTF-8" : charset.toString());
	}

	/**
	 * The password is saved at once; the charset is written on the disk thread only when it changed.
	 */
	public final void apply() {
		settings.setPassword(password == null ? null : password.toString());
		if (!android.text.TextUtils.equals(settings.charset, charset)) {
			BaseApp.getExecutors().diskIO.execute(() -> applyCharset());
		}
	}
}
