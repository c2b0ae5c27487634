/*
 * Holds the character set names offered for archives and text files, and a helper that shows a
 * short message.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public final class Constants {
	/** The character sets offered for archives and text files. */
	public static final String[] ENCODINGS = {"UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE", "US-ASCII",
			"ISO-8859-1", "windows-1252", "GBK", "GB18030", "Big5", "Shift_JIS", "EUC-JP", "EUC-KR",
			"KOI8-R", "windows-1251"};

	/**
	 * Shows the message only briefly, as a toast tied to the given context.
	 */
	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
