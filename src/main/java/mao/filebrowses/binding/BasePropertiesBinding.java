package mao.filebrowses.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.operations.tasks.PropertiesTask;

/**
 * Holds the views of the file properties rows (path, type, date, size, folder and file counts,
 * checksum button) and the bound PropertiesTask. The row layouts and header labels are passed in
 * but only looked up by id, so they are not kept.
 */
public abstract class BasePropertiesBinding extends ViewDataBinding {
	/**
	 * Parameters arrive in the order the subclass passes them. Many share the TextView type, so a
	 * swapped pair compiles and binds the wrong view.
	 */
	protected BasePropertiesBinding(DataBindingComponent bindingComponent, View root,
			Button checksumButton, LinearLayout detailsRow, LinearLayout filesRow, LinearLayout foldersRow,
			LinearLayout lastModifiedRow, LinearLayout nameRow, LinearLayout sizeRow, LinearLayout typeRow,
			TextView mimeTypeView, TextView filesHeader, TextView pathView, TextView foldersHeader,
			TextView propsDate, TextView lastModifiedHeader, TextView nameHeader, TextView propsDirectory,
			TextView sizeHeader, TextView propsFile, TextView propsTitle, TextView typeHeader) {
		// One observed local field: the task registered at id 0.
		super(bindingComponent, root, 1);
		this.checksumButton = checksumButton;
		this.detailsRow = detailsRow;
		this.mimeTypeView = mimeTypeView;
		this.pathView = pathView;
		this.propsDate = propsDate;
		this.propsDirectory = propsDirectory;
		this.propsFile = propsFile;
		this.propsTitle = propsTitle;
	}

	/**
	 * Only these eight views are stored; the other rows and headers are not kept.
	 */
	public final Button checksumButton;
	public final LinearLayout detailsRow;
	public final TextView mimeTypeView;
	public final TextView pathView;
	public final TextView propsDate;
	public final TextView propsDirectory;
	public final TextView propsFile;
	public final TextView propsTitle;
	/**
	 * Null until a subclass's setFileInfo assigns it.
	 */
	protected PropertiesTask mFileInfo;

	/**
	 * Implementations must register the task for changes and request a rebind.
	 */
	public abstract void setFileInfo(PropertiesTask fileInfo);

}
