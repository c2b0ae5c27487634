/*
 * Shows the MD5 and SHA-1 sums of one file, each computed on demand on a background executor and
 * shown in a read-only field. Each hash has its own button: with the field empty it starts the
 * computation and shows indeterminate progress, and once filled it copies the sum to the
 * clipboard. Results and I/O errors are posted back to the main thread, which sets the field and
 * the button's success or error state. A compare field under each sum checks text the user types
 * against the computed value, and is rechecked whenever a sum arrives.
 */
package mao.filebrowses.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import mao.filebrowses.R;
import mao.filebrowses.ui.BaseApp;
import app.util.AppExecutors;
import app.util.HashUtils;
import app.util.HexUtils;
import app.util.Preconditions;
import org.tallafen.path.VfsPath;

/**
 * Displays sha1 and md5 sums for a file.
 * An expected sum can be entered to compare it with the computed one.
 *
 */
public final class ChecksumFragment extends BottomSheetDialogFragment {

	private VfsPath file;
	private EditText md5Field, md5CompareField, sha1Field, sha1CompareField;
	private CircularProgressButton md5Button, sha1Button;
	private TextInputLayout md5Layout, sha1Layout;
	/**
	 * Original hint of the MD5 compare layout, restored on both compare layouts when their input
	 * is emptied.
	 */
	private CharSequence hint;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_checksum, container, false);
		
		md5Field = view.findViewById(R.id.et_md5sum);
		// TYPE_NULL keeps the soft keyboard from editing the computed sum.
		md5Field.setInputType(EditorInfo.TYPE_NULL);
		md5Button = view.findViewById(R.id.btn_md5sum);
		md5Button.setOnClickListener(this::onMd5Click);
		md5Layout = view.findViewById(R.id.til_md5_compare);
		hint = md5Layout.getHint();
		md5CompareField = view.findViewById(R.id.et_md5_compare);
		md5CompareField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				updateCompareState(md5Layout, md5Field, s);
			}
		});
		
		sha1Field = view.findViewById(R.id.et_sha1sum);
		sha1Field.setInputType(EditorInfo.TYPE_NULL);
		sha1Button = view.findViewById(R.id.btn_sha1sum);
		sha1Button.setOnClickListener(this::onSha1Click);
		sha1Layout = view.findViewById(R.id.til_sha1_compare);
		sha1CompareField = view.findViewById(R.id.et_sha1_compare);
		sha1CompareField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				updateCompareState(sha1Layout, sha1Field, s);
			}
		});
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		Preconditions.requireNonNull(args);
		this.file = args.getParcelable("file_key");
	}
	
	/**
	 * Empty input restores the plain hint and clears the error; otherwise it compares with the
	 * computed sum case-insensitively after trimming the input, so "ABC1 " matches "abc1". Before
	 * a sum is computed the field is empty, so any input shows the mismatch error.
	 */
	private void updateCompareState(TextInputLayout layout, EditText inputField, Editable s) {
		if (TextUtils.isEmpty(s)) {
			layout.setHintEnabled(true);
			layout.setHint(hint);
			layout.setHintEnabled(false);
			layout.setErrorEnabled(false);
		} else if (inputField.getText().toString().equalsIgnoreCase(s.toString().trim())) {
			layout.setHintEnabled(true);
			layout.setErrorEnabled(false);
			layout.setHint(getString(R.string.checksum_equals));
		} else {
			layout.setError(getString(R.string.checksum_not_equals));
			layout.setHintEnabled(false);
		}
	}
	/**
	 * Either copy checksum to clipboard or compute it.
	 */
	private void onMd5Click(View view) {
		Editable sum = md5Field.getText();
		if (TextUtils.isEmpty(sum)) {
			md5Button.setIndeterminateProgressMode(true);
			md5Button.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
			AppExecutors executors = BaseApp.getExecutors();
			// The computation runs off the main thread; computeMd5 posts its result or failure
			// back through the same executors.
			executors.backgroundExecutor.execute(() -> computeMd5(file, executors));
		} else {
			copyToClipboard(sum);
		}
	}
	
	private void computeMd5(VfsPath file, AppExecutors executors) {
		// The stream is closed by try-with-resources whether hashing succeeds or throws.
		try (InputStream in = file.openInputStream()) {
			String md5sum = "";
			MessageDigest digest = HashUtils.getDigest("MD5");
			// If no MD5 digest is available the result is an empty string, so the field stays
			// empty and the next click tries again.
			if (digest != null) {
				HashUtils.updateDigest(in, digest);
				md5sum = HexUtils.toHex(digest.digest());
			}
			String finalMd5sum = md5sum;
			executors.mainThread.execute(() -> setMd5Text(finalMd5sum));
		} catch (IOException e) {
			// A read failure only switches the button to its error state; the field is left empty.
			executors.mainThread.execute(() -> md5Button.setProgress(CircularProgressButton.ERROR_STATE_PROGRESS));
		}
	}
	private void copyToClipboard(Editable sum) {
		Context context = getActivity();
		Preconditions.requireNonNull(context);
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", sum);
		clipboard.setPrimaryClip(clip);
		BaseApp.showToast(R.string.copied_checksum);
	}
	private void setMd5Text(String md5sum) {
		md5Field.setText(md5sum);
		md5Button.setProgress(CircularProgressButton.SUCCESS_STATE_PROGRESS);
		// Rechecks the compare field so a sum typed before the computation finished is judged
		// against the new value.
		updateCompareState(md5Layout, md5Field, md5CompareField.getText());
	}
	
	/**
	 * Same flow as onMd5Click, for the SHA-1 field and button.
	 */
	private void onSha1Click(View view) {
		Editable sum = sha1Field.getText();
		if (TextUtils.isEmpty(sum)) {
			sha1Button.setIndeterminateProgressMode(true);
			sha1Button.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
			AppExecutors executors = BaseApp.getExecutors();
			executors.backgroundExecutor.execute(() -> computeSha1(file, executors));
		} else {
			copyToClipboard(sum);
		}
	}
	private void computeSha1(VfsPath file, AppExecutors executors) {
		try (InputStream in = file.openInputStream()) {
			String sha1sum = "";
			// Mirrors computeMd5 with the "SHA1" digest; a missing digest likewise leaves an empty
			// result.
			MessageDigest digest = HashUtils.getDigest("SHA1");
			if (digest != null) {
				HashUtils.updateDigest(in, digest);
				sha1sum = HexUtils.toHex(digest.digest());
			}
			String finalSha1sum = sha1sum;
			executors.mainThread.execute(() -> setSha1Text(finalSha1sum));
		} catch (IOException e) {
			executors.mainThread.execute(() -> sha1Button.setProgress(CircularProgressButton.ERROR_STATE_PROGRESS));
		}
	}
	
	private void setSha1Text(String sha1) {
		sha1Field.setText(sha1);
		sha1Button.setProgress(CircularProgressButton.SUCCESS_STATE_PROGRESS);
		updateCompareState(sha1Layout, sha1Field, sha1CompareField.getText());
	}
}
