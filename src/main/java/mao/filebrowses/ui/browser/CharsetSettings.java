package mao.filebrowses.ui.browser;

import mao.archive.fs.FileEntry;
import mao.filebrowses.ui.BaseApp;

public final class CharsetSettings extends androidx.databinding.BaseObservable {
	public CharSequence charset;
	public CharSequence label;
	public final FileEntry settings;

	public CharsetSettings(FileEntry settings) {
		this.settings = settings;
		this.charset = settings.path;
		this.label = settings.target;
	}

	/**
	 * A null charset falls back to UTF-8.
	 */
	private void applyCharset() {
		settings.setPath(charset == null ? "UTF-8" : charset.toString());
	}

	/**
	 * The label is saved at once; the charset is written on the disk thread only when it changed.
	 */
	public final void apply() {
		settings.setTarget(label == null ? null : label.toString());
		if (!android.text.TextUtils.equals(settings.path, charset)) {
			BaseApp.getExecutors().diskIO.execute(() -> applyCharset());
		}
	}
}
