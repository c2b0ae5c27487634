/*
 * Two-way binds an ArchiveOptions state to a form made of a checkbox, two text inputs and three
 * spinners, and shows the encryption section only when the state is encrypted. Changes reach the
 * binding through onFieldChange, which routes by local field id (0 to 2 for the three choice
 * lists, 3 for the state) to handlers that set bits in dirtyFlags. executeBindings later takes
 * those bits and pushes only the affected values into the views. In the other direction, the six
 * inverse listeners read a widget and write its value back into the state, notifying with the
 * field id that onChangeState maps to that widget's bit.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ObservableList;

import com.google.android.material.textfield.TextInputEditText;

import mao.filebrowses.util.SpinnerBindings;
import mao.filebrowses.ui.browser.ArchiveOptions;

public final class OpenFileOptionsBinding extends OptionsBindingBase {

	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = null;
	}

	/**
	 * Pending-change bits, read and written only under the instance lock: 1, 2 and 4 mark the
	 * encryption-method, format and compression-level lists, 8 the whole state, 16 to 512 single
	 * state fields, and 1024 a full rebind.
	 */
	private long dirtyFlags;
	private final ScrollView scrollView;
	private androidx.databinding.InverseBindingListener encryptCheckListener;
	private androidx.databinding.InverseBindingListener nameInputListener;
	private androidx.databinding.InverseBindingListener passwordInputListener;
	private androidx.databinding.InverseBindingListener compressionLevelSpinnerListener;
	private androidx.databinding.InverseBindingListener encryptionMethodSpinnerListener;
	private androidx.databinding.InverseBindingListener formatSpinnerListener;

	/**
	 * Locates the eight bound views under the root and hands them to the private constructor.
	 */
	public OpenFileOptionsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 8,
				sIncludes, sViewsWithIds));
	}

	private OpenFileOptionsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
			Object[] bindings) {
		// The base class receives the mapped views; only the scroll view at index 0 is kept in
		// this class.
		super(bindingComponent, root, (CheckBox) bindings[4],
				(TextInputEditText) bindings[1],
				(TextInputEditText) bindings[7], (LinearLayout) bindings[5],
				(AppCompatSpinner) bindings[3], (AppCompatSpinner) bindings[6],
				(AppCompatSpinner) bindings[2]);
		// Each listener does nothing while no state is set; all but the name listener also stop
		// when the value already matches, so a value the binding has just pushed into a widget is
		// not written straight back and notified again.
		this.encryptCheckListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				boolean checked = encryptCheck.isChecked();
				ArchiveOptions options = state;
				if (options == null) {
					return;
				}
				if (checked == options.encrypted) {
					return;
				}
				options.encrypted = checked;
				// Field id 38 is what onChangeState turns into bit 128, which re-runs the checkbox
				// and layout-visibility update.
				options.notifyPropertyChanged(38);
			}

		};
		this.nameInputListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				String text = androidx.databinding.adapters.TextViewBindingAdapter
						.getTextString(nameInput);
				ArchiveOptions options = state;
				if (options == null) {
					return;
				}
				// Unlike the other listeners there is no equality check here; setName gets
				// every edit.
				options.setName(text);
			}

		};
		this.passwordInputListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				String text = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordInput);
				ArchiveOptions options = state;
				if (options == null) {
					return;
				}
				if (text.equals(options.password)) {
					return;
				}
				options.password = text;
				// Id 16 becomes bit 512, which refreshes the password text.
				options.notifyPropertyChanged(16);
			}

		};
		this.compressionLevelSpinnerListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				CharSequence selected = (CharSequence) compressionLevelSpinner
						.getSelectedItem();
				ArchiveOptions options = state;
				if (options == null) {
					return;
				}
				if (selected.equals(options.compressionLevel)) {
					return;
				}
				options.compressionLevel = selected;
				// Id 59 becomes bit 64, which re-applies the compression-level selection.
				options.notifyPropertyChanged(59);
			}

		};
		this.encryptionMethodSpinnerListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				CharSequence selected = (CharSequence) encryptionMethodSpinner
						.getSelectedItem();
				ArchiveOptions options = state;
				if (options == null) {
					return;
				}
				if (selected.equals(options.encryptionMethod)) {
					return;
				}
				options.encryptionMethod = selected;
				options.notifyPropertyChanged(28);
			}

		};
		this.formatSpinnerListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				CharSequence selected = (CharSequence) formatSpinner
						.getSelectedItem();
				ArchiveOptions options = state;
				if (options == null) {
					return;
				}
				if (selected.equals(options.format)) {
					return;
				}
				options.format = selected;
				options.notifyPropertyChanged(31);
			}

		};
		// All bits are set at first, but invalidateAll at the end replaces them with the
		// full-rebind bit alone.
		this.dirtyFlags = -1L;
		// Clears the view tags now that the views have been mapped.
		this.encryptCheck.setTag(null);
		this.nameInput.setTag(null);
		this.passwordInput.setTag(null);
		this.encryptionLayout.setTag(null);
		this.scrollView = (ScrollView) bindings[0];
		this.scrollView.setTag(null);
		this.compressionLevelSpinner.setTag(null);
		this.encryptionMethodSpinner.setTag(null);
		this.formatSpinner.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	/**
	 * Accepts only field id 0 and marks bit 1, so the next pass reloads that spinner's entries;
	 * any other id reports no change and requests no rebind.
	 */
	private boolean onChangeStateEncryptionMethods(int fieldId) {
		if (fieldId != 0) {
			return false;
		}
		synchronized (this) {
			dirtyFlags |= 1L;
		}
		return true;
	}

	private boolean onChangeStateFormats(int fieldId) {
		if (fieldId != 0) {
			return false;
		}
		synchronized (this) {
			dirtyFlags |= 2L;
		}
		return true;
	}

	private boolean onChangeStateCompressionLevels(int fieldId) {
		if (fieldId != 0) {
			return false;
		}
		synchronized (this) {
			dirtyFlags |= 4L;
		}
		return true;
	}

	/**
	 * Maps a change on the state object to one bit: id 0, the whole object, to 8, and each
	 * single-field id to its own bit, e.g. 39 to 16 for the name and 16 to 512 for the password.
	 * Unknown ids return false.
	 */
	private boolean onChangeState(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 8L;
			}
			return true;
		} else if (fieldId == 39) {
			synchronized (this) {
				dirtyFlags |= 16L;
			}
			return true;
		} else if (fieldId == 31) {
			synchronized (this) {
				dirtyFlags |= 32L;
			}
			return true;
		} else if (fieldId == 59) {
			synchronized (this) {
				dirtyFlags |= 64L;
			}
			return true;
		} else if (fieldId == 38) {
			synchronized (this) {
				dirtyFlags |= 128L;
			}
			return true;
		} else if (fieldId == 28) {
			synchronized (this) {
				dirtyFlags |= 256L;
			}
			return true;
		} else if (fieldId == 16) {
			synchronized (this) {
				dirtyFlags |= 512L;
			}
			return true;
		}
		return false;
	}

	@Override
	public final void setState(ArchiveOptions state) {
		// Observes the new state under local field id 3 before storing it, so later field changes
		// go to onChangeState.
		updateRegistration(3, state);
		this.state = state;
		synchronized (this) {
			dirtyFlags |= 8L;
		}
		// Announces the change under the same id that setVariable accepts, then schedules a rebind
		// in which bit 8 refreshes every value read from the state.
		notifyPropertyChanged(18);
		super.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Only variable id 18, the state, is handled; any other id returns false.
		if (18 == variableId) {
			setState((ArchiveOptions) variable);
			return true;
		}
		return false;
	}

	@Override
	protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Local ids follow the updateRegistration calls: 0 to 2 are registered for the three lists
		// in executeBindings, and 3 is registered for the state in setState.
		switch (localFieldId) {
		case 0:
			return onChangeStateEncryptionMethods(fieldId);
		case 1:
			return onChangeStateFormats(fieldId);
		case 2:
			return onChangeStateCompressionLevels(fieldId);
		case 3:
			return onChangeState(fieldId);
		default:
			return false;
		}
	}

	@Override
	public final void executeBindings() {
		long flags;
		// Takes and clears the pending bits in one locked step, so changes that arrive during this
		// pass set fresh bits for the next one.
		synchronized (this) {
			flags = dirtyFlags;
			dirtyFlags = 0;
		}
		boolean stateEncrypted;
		int encryptionLayoutVisibility;
		CharSequence stateFormat;
		CharSequence stateName;
		String stateCompressionLevel;
		ObservableList<CharSequence> stateFormats;
		ObservableList<CharSequence> stateEncryptionMethods;
		CharSequence stateEncryptionMethod;
		ObservableList<CharSequence> stateCompressionLevels;
		CharSequence statePassword;
		ArchiveOptions state = this.state;
		// 2047 covers bits 1 through 1024, so any pending change enters this branch. Each mask
		// below is 1024 plus 8 plus the field's own bit, e.g. 1160 = 1024 + 128 + 8 for encrypted,
		// so a full rebind, a new state or that one field refreshes it.
		if ((flags & 2047) != 0) { /* ANY */
			long encryptedDirtyFlags = flags & 1160;
			if (encryptedDirtyFlags != 0) {
				stateEncrypted = state != null ? state.encrypted : false;
				if (encryptedDirtyFlags != 0) {
					flags |= stateEncrypted ? 4096 : 2048;
				}
				// With a null state, encrypted reads as false and the encryption section is
				// hidden.
				encryptionLayoutVisibility = stateEncrypted ? View.VISIBLE : View.GONE;
			} else {
				stateEncrypted = false;
				encryptionLayoutVisibility = 0;
			}
			if (((flags & 1064) != 0)
					&& state != null) {
				stateFormat = state.format;
			} else {
				stateFormat = null;
			}
			if ((flags & 1033) != 0) {
				stateEncryptionMethods = state != null ? state.encryptionMethods
						: null;
				// Re-registers local id 0 on the list the state holds now, so replacing the list
				// moves the observation to the new one.
				updateRegistration(0, stateEncryptionMethods);
			} else {
				stateEncryptionMethods = null;
			}
			if (((flags & 1048) != 0)
					&& state != null) {
				stateName = state.name;
			} else {
				stateName = null;
			}
			if ((flags & 1034) != 0) {
				stateFormats = state != null ? state.formats : null;
				updateRegistration(1, stateFormats);
			} else {
				stateFormats = null;
			}
			if (((flags & 1096) != 0)
					&& state != null) {
				stateCompressionLevel = String.valueOf(state.compressionLevel);
			} else {
				stateCompressionLevel = null;
			}
			if (((flags & 1288) != 0)
					&& state != null) {
				stateEncryptionMethod = state.encryptionMethod;
			} else {
				stateEncryptionMethod = null;
			}
			if ((flags & 1036) != 0) {
				stateCompressionLevels = state != null ? state.compressionLevels
						: null;
				updateRegistration(2, stateCompressionLevels);
			} else {
				stateCompressionLevels = null;
			}
			if (((flags & 1544) != 0)
					&& state != null) {
				statePassword = state.password;
			} else {
				statePassword = null;
			}
		} else {
			stateEncrypted = false;
			encryptionLayoutVisibility = 0;
			stateFormats = null;
			stateEncryptionMethods = null;
			stateCompressionLevel = null;
			stateName = null;
			stateCompressionLevels = null;
			stateEncryptionMethod = null;
			statePassword = null;
			stateFormat = null;
		}
		if ((flags & 1160) != 0) {
			androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(encryptCheck, stateEncrypted);
			encryptionLayout.setVisibility(encryptionLayoutVisibility);
		}
		// The widget listeners are attached only on a full rebind, and bit 1024 is set only by
		// invalidateAll.
		if ((flags & 1024) != 0) {
			androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(encryptCheck, null,
					encryptCheckListener);
			androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(nameInput, null, null, null,
					nameInputListener);
			androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(passwordInput, null, null, null,
					passwordInputListener);
		}
		if ((flags & 1048) != 0) {
			androidx.databinding.adapters.TextViewBindingAdapter.setText(nameInput, stateName);
		}
		if ((flags & 1544) != 0) {
			androidx.databinding.adapters.TextViewBindingAdapter.setText(passwordInput, statePassword);
		}
		// Each spinner gets its entries before its selection, so the selection is applied against
		// the current list.
		if ((flags & 1036) != 0) {
			androidx.databinding.adapters.AbsSpinnerBindingAdapter.setEntries(compressionLevelSpinner, stateCompressionLevels);
		}
		if ((flags & 1096) != 0) {
			SpinnerBindings.bindSelection(compressionLevelSpinner, stateCompressionLevel, compressionLevelSpinnerListener);
		}
		if ((flags & 1033) != 0) {
			androidx.databinding.adapters.AbsSpinnerBindingAdapter.setEntries(encryptionMethodSpinner, stateEncryptionMethods);
		}
		if ((flags & 1288) != 0) {
			SpinnerBindings.bindSelection(encryptionMethodSpinner, stateEncryptionMethod, encryptionMethodSpinnerListener);
		}
		if ((flags & 1034) != 0) {
			androidx.databinding.adapters.AbsSpinnerBindingAdapter.setEntries(formatSpinner, stateFormats);
		}
		if ((flags & 1064) != 0) {
			SpinnerBindings.bindSelection(formatSpinner, stateFormat, formatSpinnerListener);
		}
	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			// Replaces the mask rather than OR-ing it, so only the full-rebind bit drives the next
			// executeBindings().
			dirtyFlags = 1024;
		}
		requestRebind();
	}

	@Override
	public final boolean hasPendingBindings() {
		// Reports pending work while any bit, including the full-rebind bit, is still set.
		synchronized (this) {
			if (dirtyFlags != 0)
				return true;
		}
		return false;
	}
}
