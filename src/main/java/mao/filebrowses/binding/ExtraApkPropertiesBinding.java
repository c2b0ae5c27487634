package mao.filebrowses.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.operations.tasks.PropertiesTask;

/**
 * Holds the views of the APK properties block and the bound PropertiesTask.
 */
public abstract class ExtraApkPropertiesBinding extends ViewDataBinding {
	protected ExtraApkPropertiesBinding(DataBindingComponent bindingComponent, View root,
			TextView nameView, TextView typeView, TextView sizeView, TextView dateView) {
		// One observed local field: the task registered at id 0.
		super(bindingComponent, root, 1);
		this.nameView = nameView;
		this.typeView = typeView;
		this.sizeView = sizeView;
		this.dateView = dateView;
	}

	public final TextView nameView;
	/**
	 * Not final, unlike the four views: setItem replaces it after construction, while the views
	 * are fixed once the constructor assigns them.
	 */
	protected PropertiesTask item;
	public final TextView typeView;
	public final TextView sizeView;
	public final TextView dateView;

	/**
	 * Implementations must register the task for changes and request a rebind.
	 */
	public abstract void setItem(PropertiesTask item);

}
