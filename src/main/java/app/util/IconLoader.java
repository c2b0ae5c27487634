package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;

import mao.filebrowses.R;

public final class IconLoader {

	/** The package an APK file holds, or null when it is none. */
	public static PackageInfo getPackageInfo(Context context, String path) {
		// With flags 0 only the basic package fields are read; this is null when the file cannot
		// be parsed.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		if (info != null && info.applicationInfo != null) {
			// Resources and icon are read from the file itself.
			info.applicationInfo.sourceDir = path;
			info.applicationInfo.publicSourceDir = path;
		}
		return info;
	}

	public static Drawable getApkIcon(Context context, File apk) {
		PackageInfo info = getPackageInfo(context, apk.getAbsolutePath());
		ApplicationInfo app = info == null ? null : info.applicationInfo;
		// Returns null when the file holds no readable package.
		return app == null ? null : app.loadIcon(context.getPackageManager());
	}

	/** The icon of what a well-known folder holds, or null for other folders. */
	public static Drawable getIconForName(Context context, String name) {
		int icon;
		// Names are matched exactly and case-sensitively against the bare standard folder names,
		// such as "DCIM", so a full path never matches.
		if (Environment.DIRECTORY_DCIM.equals(name) || Environment.DIRECTORY_PICTURES.equals(name)) {
			icon = R.drawable.ic_item_image;
		} else if (Environment.DIRECTORY_MUSIC.equals(name) || Environment.DIRECTORY_PODCASTS.equals(name)) {
			icon = R.drawable.ic_item_music;
		} else if (Environment.DIRECTORY_MOVIES.equals(name)) {
			icon = R.drawable.ic_item_movie;
		} else if (Environment.DIRECTORY_DOCUMENTS.equals(name)) {
			icon = R.drawable.ic_item_text;
		} else if (Environment.DIRECTORY_DOWNLOADS.equals(name)) {
			// Downloads get the archive icon.
			icon = R.drawable.ic_item_archive;
		} else {
			return null;
		}
		// Context.getDrawable(int) needs API 21.
		return context.getDrawable(icon);
	}
}
