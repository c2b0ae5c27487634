package app.util;

import android.util.TypedValue;

import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.BaseApp;

public final class ResourceUtils {
	/**
	 * Resolves against the theme of the static BaseActivity.currentActivity, so it needs that field to be
	 * set. Returns the raw data, such as a color value.
	 */
	public static int resolveThemeAttribute(int attrId) {
		TypedValue value = new TypedValue();
		BaseActivity.currentActivity.getTheme().resolveAttribute(attrId, value, true);
		return value.data;
	}

	/**
	 * Formats using the app-level resources, not an activity's.
	 */
	public static String getString(int resId, Object... formatArgs) {
		return BaseApp.getAppResources().getString(resId, formatArgs);
	}
}
