/*
 * Shows a bottom sheet with an indeterminate progress layout and a header taken from a string
 * resource id passed in the arguments. onCreateDialog reads that id into titleRes, and
 * onCreateView, which DialogFragment calls after the dialog is created, sets it on the header.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import mao.common.view.BottomSheetDialog;
import mao.filebrowses.R;
import app.util.Preconditions;

public final class IndeterminateProgressDialog extends DialogFragment {

	private int titleRes;
	
	public static IndeterminateProgressDialog newInstance(int title) {
		Bundle args = new Bundle();
		args.putInt("title_key", title);
		IndeterminateProgressDialog dialog = new IndeterminateProgressDialog();
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		Preconditions.requireNonNull(context);
		Bundle args = getArguments();
		Preconditions.requireNonNull(args);
		titleRes = args.getInt("title_key");
		// The dialog itself carries no content; the progress layout comes from onCreateView.
		return new BottomSheetDialog(context, getTheme());
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bottom_indeterminate_progress, container, false);
		TextView headerView = view.findViewById(R.id.header);
		// titleRes must be a valid string resource id, since setText(int) looks it up as one.
		headerView.setText(titleRes);
		return view;
	}
	
}
