/*
 * A bindable pair of texts, a title and a subtitle.
 */
package mao.filebrowses.ui.browser;

public final class Labels extends androidx.databinding.BaseObservable {
	public CharSequence title;
	public CharSequence subtitle;

	public Labels(CharSequence title, CharSequence subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	/**
	 * Both setters need non-null values and notify only when the text actually changes.
	 */
	public final void setTitle(CharSequence title) {
		if (!title.equals(this.title)) {
			this.title = title;
			notifyPropertyChanged(68);
		}
	}

	public final void setSubtitle(CharSequence subtitle) {
		if (!subtitle.equals(this.subtitle)) {
			this.subtitle = subtitle;
			notifyPropertyChanged(49);
		}
	}
}
