/*
 * Wraps one activity that can handle an intent. Its label is loaded once from the PackageManager,
 * and its selected flag notifies observers only when it changes. The listener field holds the
 * SelectionListener, which OpenFileViewModel sets to itself.
 */
package mao.filebrowses.openfile;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public final class ResolvedApp extends androidx.databinding.BaseObservable implements Comparable {
	public final PackageManager packageManager;
	public final ResolveInfo resolveInfo;
	public String label;
	public SelectionListener listener;
	public boolean selected;
	private int sortOrder;

	ResolvedApp(PackageManager packageManager, ResolveInfo resolveInfo) {
		this.packageManager = packageManager;
		this.resolveInfo = resolveInfo;
		label = resolveInfo.loadLabel(packageManager).toString();
		sortOrder = 0;
	}

	public void setSelected(boolean selected) {
		if (selected != this.selected) {
			this.selected = selected;
			notifyPropertyChanged(21);
		}
	}

	/**
	 * sortOrder is private and only ever set to 0, so every pair compares equal.
	 */
	@Override
	public int compareTo(Object o) {
		ResolvedApp other = (ResolvedApp) o;
		return sortOrder - other.sortOrder;
	}

	/**
	 * Equality and the hash use only the activity's class name.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ResolvedApp other = (ResolvedApp) o;
		return resolveInfo.activityInfo.name.equals(other.resolveInfo.activityInfo.name);
	}

	@Override
	public int hashCode() {
		return resolveInfo.activityInfo.name.hashCode();
	}

	public interface SelectionListener {
		void onSelected(ResolvedApp app);
	}
}
