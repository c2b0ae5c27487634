/*
 * Collects a name pattern and a search/replace rule, previews the resulting renames of the
 * selected files and hands the confirmed map to the explorer view model. The form is bound to a
 * RenameSettings object taken from the fragment arguments. Pressing Preview escapes the search
 * text unless regex mode is on, sorts the selection and runs FileRenamer.renameAsync with
 * applyPattern as the per-name transform. The result arrives through a LiveData observer and opens
 * a second dialog whose Apply starts the rename and closes this one.
 */
package mao.filebrowses.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import mao.filebrowses.R;
import mao.filebrowses.binding.FormBindingBase;
import mao.filebrowses.operations.rename.FileRenamer;
import mao.filebrowses.operations.rename.FileRenamer.TokenFormatter;
import mao.filebrowses.operations.rename.RenameSettings;
import mao.filebrowses.settings.AppSettings;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Preconditions;
import app.util.ResourceUtils;
import org.tallafen.path.VfsPath;

public final class BatchRenameDialog extends DialogFragment {

	private ExplorerViewModel viewModel;
	private FormBindingBase binding;
	/**
	 * Form state bound to the layout; onPreview reads namePattern, searchText, useRegex and the
	 * replacement from it.
	 */
	private RenameSettings model;

	public static BatchRenameDialog newInstance() {
		Bundle args = new Bundle();
		// The dialog always starts from a new, default RenameSettings that travels in the
		// arguments bundle.
		args.putParcelable("model_key", new RenameSettings());
		BatchRenameDialog dialog = new BatchRenameDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity context = getActivity();
		Preconditions.requireNonNull(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_batch_rename, null, false);
		binding.setFormModel(model);
		// Any edit of the replacement field clears the regex error that showPatternError may have
		// set.
		binding.replaceInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				binding.replaceLayout.setError(null);
				binding.replaceLayout.setErrorEnabled(false);
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		//prepare format helpers
		GridLayout formatHelper = binding.formatHelper;
		int columns = formatHelper.getColumnCount();
		// One clickable helper per FileRenamer formatter, laid out row by row; with 3 columns,
		// formatter 4 goes to row 4/3 = 1, column 4%3 = 1.
		for (int i = 0, s = FileRenamer.formatters.size(); i < s; i++) {
			TokenFormatter format = FileRenamer.formatters.get(i);
			TextView text = (TextView) inflater.inflate(R.layout.format_helper_textview, null, false);
			text.setText(format.getDescription());
			text.setOnClickListener(v -> insertToken(format, v));

			GridLayout.LayoutParams params = new GridLayout.LayoutParams(
					GridLayout.spec(i / columns),
					GridLayout.spec(i % columns, 1, GridLayout.FILL, 1f));
			formatHelper.addView(text, params);
		}

		// The Preview button gets a null listener here and its real one in hookPreviewButton.
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.batch_rename).setPositiveButton(R.string.preview, null).setNegativeButton(R.string.cancel, null).setView(binding.getRoot()).create();
		alertDialog.setOnShowListener(dialogInterface -> hookPreviewButton(dialogInterface));
		return alertDialog;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		Preconditions.requireNonNull(args);
		this.viewModel = ViewModels.getExplorerViewModel(getActivity());
		// Reads the form model from the arguments; requireNonNull fails fast if it is missing.
		this.model = Preconditions.requireNonNull(args.getParcelable("model_key"));
	}
	
	/**
	 * Replacing the positive button's listener after the dialog is shown stops AlertDialog from
	 * dismissing it, so the form stays open while the preview loads.
	 */
	private void hookPreviewButton(DialogInterface dialog) {
		AlertDialog alertDialog = (AlertDialog)dialog;
		Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setOnClickListener(this::onPreview);
	}

	private void showPreview(Map<VfsPath, VfsPath> map) {
		// A null result from the renamer shows nothing.
		if (map == null) {return;}
		FragmentActivity context = getActivity();
		Preconditions.requireNonNull(context);
		SpannableStringBuilder text = new SpannableStringBuilder();
		// Each entry becomes one line "old -> new", with only the new name coloured in the theme's
		// accent colour.
		for (Map.Entry<VfsPath, VfsPath> entry : map.entrySet()) {
			//from
			text.append(entry.getKey().name);
			text.append(" -> ");
			//to
			int start = text.length();
			text.append(entry.getValue().name);
			text.setSpan(new ForegroundColorSpan(ResourceUtils.resolveThemeAttribute(R.attr.colorAccent)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.append('\n');
		}
		new AlertDialog.Builder(context).setTitle(R.string.preview).setMessage(text).setPositiveButton(R.string.apply, (dialog, which) -> onApplyPreview(map, dialog, which)).setNegativeButton(R.string.cancel, null).create().show();
	}
	
	/**
	 * Hands the rename map to the browser and dismisses the dialog.
	 */
	private void onApplyPreview(Map<VfsPath, VfsPath> map, DialogInterface dlg, int which) {
		viewModel.renameAsync(map);
		dismiss();
	}

	/**
	 * Runs on each file name given by the renamer; an empty search pattern leaves the name
	 * unchanged, and any failure returns null instead of a name.
	 */
	private String applyPattern(CharSequence pattern, CharSequence replacement, String name) {
		if (TextUtils.isEmpty(pattern)) {return name;}
		try {
			return name.replaceAll(pattern.toString(), replacement.toString());
		} catch (PatternSyntaxException pse) {
			// The error is posted to the main thread so the text field is updated there, whichever
			// thread runs the renamer.
			BaseApp.getExecutors().mainThread.execute(() -> showPatternError(pse));
		} catch (Exception e) {
			//any other failure yields no name
		}
		return null;
	}

	private void showPatternError(PatternSyntaxException pse) {
		binding.replaceLayout.setError(pse.getMessage());
		binding.replaceLayout.setErrorEnabled(true);
	}
	
	/**
	 * Replaces the current selection in the name field with the formatter's token, or inserts it
	 * at the cursor when nothing is selected.
	 */
	private void insertToken(TokenFormatter format, View v) {
		Editable editable = binding.nameInput.getText();
		if (editable != null) {
			//remove any selected text
            int start = Selection.getSelectionStart(editable);
            int end = Selection.getSelectionEnd(editable);
            if (start != end) {
            	editable.delete(Math.min(start, end), Math.max(start, end));	
            }
			//insert new
			String token = format.getToken();
			// The "#+" token is inserted as a single "#"; every other token is inserted as it is.
			editable.insert(Math.min(start, end), token.equals("#+") ? "#" : token);
		}
	}

	private void onPreview(View view) {
		//all files on which we operate
		ArrayList<VfsPath> paths = viewModel.getSelectedPaths();
		// Sorts the selection with the app's sort comparator before handing it to the renamer.
		Collections.sort(paths, AppSettings.getSortComparator());
		CharSequence pattern = this.model.namePattern;
		//search pattern
		CharSequence search = null;
		// In literal mode every regex metacharacter is prefixed with a backslash, so "a.b" becomes
		// "a\.b" and matches only a real dot.
		if (!model.useRegex) {
			CharSequence searchText = model.searchText;
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < searchText.length(); i++) {
				char ch = searchText.charAt(i);
				switch (ch) {
					//escape literal regex characters
					//quantifiers
					case '+':
					case '*':
					case '?':
					//any character
					case '.':
					//parens
					case '(':
			        case ')':
			        //character classes
			        case '[':
			        case ']':
			        //intervals
			        case '{':
			        case '}':
			        //caret for beginning of the line
			        case '^':
			        //boundary
			        case '$':
			        //alternation
			        case '|':
			        //escape
			        case '\\':
			        	builder.append('\\');
				}
				builder.append(ch);
			}
			search = builder.toString();
		} else {//regex mode: use the pattern as it is
			search = model.searchText.toString();
		}
		CharSequence replace = model.getReplacement();
		// An empty name pattern stops here: the field is focused and shaken, and no rename is
		// computed.
		if (TextUtils.isEmpty(pattern)) {
			Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
			binding.nameInput.requestFocus();
			binding.nameInput.startAnimation(shake);
			return;
		}
		//effectively final copy for the lambda
		CharSequence fp = search;
		// The preview dialog opens when the LiveData emits, and only while this fragment's
		// lifecycle is active.
		FileRenamer.renameAsync(paths, pattern, name -> applyPattern(fp, replace, name)).observe(this, this::showPreview);
	}
}
