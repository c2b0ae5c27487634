/*
 * Base of the generated binding for the permissions dialog, giving typed access to its views and
 * its IndexState. The generated subclass hands every view to the constructor, which stores each in
 * a final field, so the views stay fixed for the binding's life. setIndexState is where the
 * subclass takes the state kept in indexState.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.ui.browser.IndexState;

/**
 * Holds the twelve permission boxes, the octal field and the symbolic text of the permissions
 * dialog, and the bound IndexState.
 */
public abstract class PermissionsBinding extends ViewDataBinding {
	/**
	 * All twelve boxes share the CheckBox type and are matched only by position, so two swapped
	 * arguments would wire the wrong boxes without any compile error. The order here groups read,
	 * then the special bits, then write, then execute.
	 */
	protected PermissionsBinding(DataBindingComponent bindingComponent, View root,
			CheckBox groupReadCheckBox, CheckBox otherReadCheckBox, CheckBox ownerReadCheckBox,
			CheckBox setgidCheckBox, CheckBox setuidCheckBox, CheckBox stickyCheckBox,
			CheckBox groupWriteCheckBox, CheckBox otherWriteCheckBox, CheckBox ownerWriteCheckBox,
			CheckBox groupExecuteCheckBox, CheckBox otherExecuteCheckBox, CheckBox ownerExecuteCheckBox,
			EditText octalText, TextView permText) {
		// One observed local field: the IndexState at id 0.
		super(bindingComponent, root, 1);
		this.groupReadCheckBox = groupReadCheckBox;
		this.otherReadCheckBox = otherReadCheckBox;
		this.ownerReadCheckBox = ownerReadCheckBox;
		this.setgidCheckBox = setgidCheckBox;
		this.setuidCheckBox = setuidCheckBox;
		this.stickyCheckBox = stickyCheckBox;
		this.groupWriteCheckBox = groupWriteCheckBox;
		this.otherWriteCheckBox = otherWriteCheckBox;
		this.ownerWriteCheckBox = ownerWriteCheckBox;
		this.groupExecuteCheckBox = groupExecuteCheckBox;
		this.otherExecuteCheckBox = otherExecuteCheckBox;
		this.ownerExecuteCheckBox = ownerExecuteCheckBox;
		this.octalText = octalText;
		this.permText = permText;
	}

	/**
	 * Nine boxes are read, write and execute for owner, group and other; the other three are
	 * setuid, setgid and sticky.
	 */
	public final CheckBox groupReadCheckBox;
	public final CheckBox otherReadCheckBox;
	public final CheckBox ownerReadCheckBox;
	public final CheckBox setgidCheckBox;
	public final CheckBox setuidCheckBox;
	public final CheckBox stickyCheckBox;
	public final CheckBox groupWriteCheckBox;
	public final CheckBox otherWriteCheckBox;
	public final CheckBox ownerWriteCheckBox;
	public final CheckBox groupExecuteCheckBox;
	public final CheckBox otherExecuteCheckBox;
	public final CheckBox ownerExecuteCheckBox;
	public final EditText octalText;
	public final TextView permText;
	protected IndexState indexState;

	/**
	 * Implementations must register the state for changes and request a rebind.
	 */
	public abstract void setIndexState(IndexState indexState);

}
