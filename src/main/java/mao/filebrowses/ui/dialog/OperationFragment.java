package mao.filebrowses.ui.dialog;

import android.content.Context;
import android.os.Bundle;

import mao.common.dialog.BaseDialogFragment;
import app.util.Preconditions;

/**
 * Base fragment for dialogs tied to a running operation.
 * <br/>
 * The operation id is kept in the arguments bundle.
 */
public abstract class OperationFragment extends BaseDialogFragment {

	int operationId;
	
	/**
	 * Creates a fragment of the given class with the operation id in its arguments.
	 */
	public static <T extends OperationFragment> T newInstance(int id, Class<T> fragmentClass) {
		T fragment = null;
		try {
			fragment = fragmentClass.newInstance();
		} catch (java.lang.InstantiationException | IllegalAccessException thisCan_tHappen) {
			
		}
		// The caught exceptions are swallowed, so a fragment class without a public no-arg
		// constructor fails here instead of at the catch.
		Preconditions.requireNonNull(fragment);
		Bundle args = new Bundle();
		args.putInt("operation_id", id);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		Bundle args = getArguments();
		Preconditions.requireNonNull(args);
		// -1 is read when the arguments lack an id, so subclasses see -1 rather than 0 for a
		// fragment not built through newInstance.
		operationId = args.getInt("operation_id", -1);
	}
}
