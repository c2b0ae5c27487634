package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.f.a.c_2;
import androidx.f.a.e;

import mao.common.view.BottomSheetDialog;
import mao.filebrowses.R;
import app.util.Preconditions;

public final class IndeterminateProgressDialog extends c_2 {

	private int titleRes;
	
	public static IndeterminateProgressDialog newInstance(int title) {
		Bundle args = new Bundle();
		args.putInt("title_key", title);
		IndeterminateProgressDialog dialog = new IndeterminateProgressDialog();
		dialog.f(args);
		return dialog;
	}
	
	@Override
	public Dialog a() {
		e context = k();
		Preconditions.requireNonNull(context);
		Bundle args = q;
		Preconditions.requireNonNull(args);
		// The title is read while the dialog is built, which comes before the view is inflated
		// where it is shown.
		titleRes = args.getInt("title_key");
		return new BottomSheetDialog(context, b);
	}

	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.bottom_indeterminate_progress, container, false);
		TextView headerView = view.findViewById(R.id.header);
		headerView.setText(titleRes);
		return view;
	}
	
}
