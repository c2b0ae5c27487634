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

/**
 * Data binding for the archive options sheet: two-way binds an ArchiveOptions to a checkbox, two
 * text inputs and three spinners, using dirtyFlags bits to refresh only changed views.
 */
public final class OpenFileOptionsBinding extends OptionsBindingBase {

	private static final ViewDataBinding.IncludedLayouts includedLayouts;
	private static final SparseIntArray sViewsWithIds;

	static {
		includedLayouts = null;
		sViewsWithIds = null;
	}

	/**
	 * Bits 0-2 are the observed lists, bit 3 the state object, bits 4-9 its fields, bit 10 a full
	 * rebind, bits 11-12 the checkbox branches. Starting at -1 marks everything dirty.
	 */
	private long dirtyFlags;
	private final ScrollView scrollView;
	private androidx.databinding.InverseBindingListener checkedChangedListener;
	private androidx.databinding.InverseBindingListener filePathListener;
	private androidx.databinding.InverseBindingListener nameListener;
	private androidx.databinding.InverseBindingListener firstSpinnerListener;
	private androidx.databinding.InverseBindingListener secondSpinnerListener;
	private androidx.databinding.InverseBindingListener thirdSpinnerListener;

	public OpenFileOptionsBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
		this(bindingComponent, view, mapBindings(bindingComponent, view, 8,
				includedLayouts, sViewsWithIds));
	}

	private OpenFileOptionsBinding(androidx.databinding.DataBindingComponent bindingComponent, View view,
			Object[] bindings) {
		super(bindingComponent, view, (CheckBox) bindings[4],
				(TextInputEditText) bindings[1],
				(TextInputEditText) bindings[7], (LinearLayout) bindings[5],
				(AppCompatSpinner) bindings[3], (AppCompatSpinner) bindings[6],
				(AppCompatSpinner) bindings[2]);
		this.checkedChangedListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				// Returns early when the value already matches so a view update echoing back does
				// not re-notify and loop.
				boolean checkBoolean = checkBox.isChecked();
				ArchiveOptions od = state;
				if (od == null) {
					return;
				}
				if (checkBoolean == od.encrypted) {
					return;
				}
				od.encrypted = checkBoolean;
				// Writing through this listener changes ArchiveOptions, which then notifies with
				// field id 38 and marks the checkbox and container for refresh.
				od.notifyPropertyChanged(38);
			}

		};
		this.filePathListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				String filePath = androidx.databinding.adapters.TextViewBindingAdapter
						.getTextString(firstInput);
				ArchiveOptions od = state;
				if (od == null) {
					return;
				}
				// Unlike the other listeners there is no equality check here; setName gets
				// every edit.
				od.setName(filePath);
			}

		};
		this.nameListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				String name = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(secondInput);
				ArchiveOptions od = state;
				if (od == null) {
					return;
				}
				if (name.equals(od.password)) {
					return;
				}
				od.password = name;
				od.notifyPropertyChanged(16);
			}

		};
		this.firstSpinnerListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				CharSequence selected = (CharSequence) spinnerFirst
						.getSelectedItem();
				ArchiveOptions od = state;
				if (od == null) {
					return;
				}
				if (selected.equals(od.compressionLevel)) {
					return;
				}
				od.compressionLevel = selected;
				od.notifyPropertyChanged(59);
			}

		};
		this.secondSpinnerListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				CharSequence selected = (CharSequence) spinnerSecond
						.getSelectedItem();
				ArchiveOptions od = state;
				if (od == null) {
					return;
				}
				if (selected.equals(od.encryptionMethod)) {
					return;
				}
				od.encryptionMethod = selected;
				od.notifyPropertyChanged(28);
			}

		};
		this.thirdSpinnerListener = new androidx.databinding.InverseBindingListener() {

			@Override
			public final void onChange() {
				CharSequence selected = (CharSequence) spinnerThird
						.getSelectedItem();
				ArchiveOptions od = state;
				if (od == null) {
					return;
				}
				if (selected.equals(od.format)) {
					return;
				}
				od.format = selected;
				od.notifyPropertyChanged(31);
			}

		};
		this.dirtyFlags = -1L;
		this.checkBox.setTag(null);
		this.firstInput.setTag(null);
		this.secondInput.setTag(null);
		this.container.setTag(null);
		this.scrollView = (ScrollView) bindings[0];
		this.scrollView.setTag(null);
		this.spinnerFirst.setTag(null);
		this.spinnerSecond.setTag(null);
		this.spinnerThird.setTag(null);
		setRootTag(view);
		invalidateAll();
	}

	private boolean onBit0Changed(int index) {
		if (index != 0) {
			return false;
		}
		synchronized (this) {
			dirtyFlags |= 1L;
		}
		return true;
	}

	private boolean onBit1Changed(int index) {
		if (index != 0) {
			return false;
		}
		synchronized (this) {
			dirtyFlags |= 2L;
		}
		return true;
	}

	private boolean onBit2Changed(int index) {
		if (index != 0) {
			return false;
		}
		synchronized (this) {
			dirtyFlags |= 4L;
		}
		return true;
	}

	/**
	 * Maps the state's field ids to dirty bits: 39 to 16, 31 to 32, 59 to 64, 38 to 128, 28 to 256
	 * and 16 to 512. Id 0 means the whole object changed, so bit 8 is set.
	 */
	private boolean onBit3Changed(int index) {
		if (index == 0) {
			synchronized (this) {
				dirtyFlags |= 8L;
			}
			return true;
		} else if (index == 39) {
			synchronized (this) {
				dirtyFlags |= 16L;
			}
			return true;
		} else if (index == 31) {
			synchronized (this) {
				dirtyFlags |= 32L;
			}
			return true;
		} else if (index == 59) {
			synchronized (this) {
				dirtyFlags |= 64L;
			}
			return true;
		} else if (index == 38) {
			synchronized (this) {
				dirtyFlags |= 128L;
			}
			return true;
		} else if (index == 28) {
			synchronized (this) {
				dirtyFlags |= 256L;
			}
			return true;
		} else if (index == 16) {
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
		// go to onBit3Changed.
		updateRegistration(3, state);
		this.state = state;
		synchronized (this) {
			dirtyFlags |= 8L;
		}
		notifyPropertyChanged(18);
		super.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		if (18 == variableId) {
			setState((ArchiveOptions) variable);
			return true;
		}
		return false;
	}

	@Override
	protected final boolean onFieldChange(int localFieldId, Object object, int bit) {
		switch (localFieldId) {
		case 0:
			return onBit0Changed(bit);
		case 1:
			return onBit1Changed(bit);
		case 2:
			return onBit2Changed(bit);
		case 3:
			return onBit3Changed(bit);
		default:
			return false;
		}
	}

	@Override
	public final void executeBindings() {
		long flags;
		synchronized (this) {
			flags = dirtyFlags;
			dirtyFlags = 0;
		}
		boolean value;
		int bits;
		CharSequence color;
		CharSequence typeface;
		String textSize;
		ObservableList<CharSequence> format;
		ObservableList<CharSequence> password;
		CharSequence structure;
		ObservableList<CharSequence> format_name;
		CharSequence format_version;
		ArchiveOptions state = this.state;
		if ((flags & 2047) != 0) { /* ANY */
			// 1160 is 1024|128|8: a full rebind, the encrypted field, or a new state object.
			long structure_bits = flags & 1160;
			if (structure_bits != 0) {
				value = state != null ? state.encrypted : false;
				if (structure_bits != 0) {
					// Records which checkbox branch was taken; the repeated test is always true
					// inside this block.
					flags |= value ? 4096 : 2048;
				}
				bits = value ? View.VISIBLE : View.GONE;
			} else {
				value = false;
				bits = 0;
			}
			if (((flags & 1064) != 0)
					&& state != null) {
				color = state.format;
			} else {
				color = null;
			}
			if ((flags & 1033) != 0) {
				password = state != null ? state.encryptionMethods
						: null;
				// Re-registers the observed list so changes to it set bit 0 (mask 1033 =
				// 1024|8|1).
				updateRegistration(0, password);
			} else {
				password = null;
			}
			if (((flags & 1048) != 0)
					&& state != null) {
				typeface = state.name;
			} else {
				typeface = null;
			}
			if ((flags & 1034) != 0) {
				format = state != null ? state.formats : null;
				updateRegistration(1, format);
			} else {
				format = null;
			}
			if (((flags & 1096) != 0)
					&& state != null) {
				// A null compressionLevel becomes the string "null" here, not null.
				textSize = String.valueOf(state.compressionLevel);
			} else {
				textSize = null;
			}
			if (((flags & 1288) != 0)
					&& state != null) {
				structure = state.encryptionMethod;
			} else {
				structure = null;
			}
			if ((flags & 1036) != 0) {
				format_name = state != null ? state.compressionLevels
						: null;
				updateRegistration(2, format_name);
			} else {
				format_name = null;
			}
			if (((flags & 1544) != 0)
					&& state != null) {
				format_version = state.password;
			} else {
				format_version = null;
			}
		} else {
			value = false;
			bits = 0;
			format = null;
			password = null;
			textSize = null;
			typeface = null;
			format_name = null;
			structure = null;
			format_version = null;
			color = null;
		}
		if ((flags & 1160) != 0) {
			androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(checkBox, value);
			container.setVisibility(bits);
		}
		// Listeners are attached only on a full rebind (bit 1024), so they are set once and not on
		// every field change.
		if ((flags & 1024) != 0) {
			androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(checkBox, null,
					checkedChangedListener);
			androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(firstInput, null, null, null,
					filePathListener);
			androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(secondInput, null, null, null,
					nameListener);
		}
		if ((flags & 1048) != 0) {
			androidx.databinding.adapters.TextViewBindingAdapter.setText(firstInput, typeface);
		}
		if ((flags & 1544) != 0) {
			androidx.databinding.adapters.TextViewBindingAdapter.setText(secondInput, format_version);
		}
		// Each spinner's items are set before its selection, so the selected value can be found in
		// the new adapter.
		if ((flags & 1036) != 0) {
			androidx.databinding.adapters.AbsSpinnerBindingAdapter.setEntries(spinnerFirst, format_name);
		}
		if ((flags & 1096) != 0) {
			SpinnerBindings.bindSelection(spinnerFirst, textSize, firstSpinnerListener);
		}
		if ((flags & 1033) != 0) {
			androidx.databinding.adapters.AbsSpinnerBindingAdapter.setEntries(spinnerSecond, password);
		}
		if ((flags & 1288) != 0) {
			SpinnerBindings.bindSelection(spinnerSecond, structure, secondSpinnerListener);
		}
		if ((flags & 1034) != 0) {
			androidx.databinding.adapters.AbsSpinnerBindingAdapter.setEntries(spinnerThird, format);
		}
		if ((flags & 1064) != 0) {
			SpinnerBindings.bindSelection(spinnerThird, color, thirdSpinnerListener);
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
		synchronized (this) {
			if (dirtyFlags != 0)
				return true;
		}
		return false;
	}
}
