/*
 * Connects the text editor views to an EditorViewModel. Observable parts of the model are
 * registered in five slots; each change sets a bit in dirtyFlags and requests a rebind, and
 * executeBindings() reads only the values whose mask overlaps the collected bits and pushes them
 * into the pager, panels and text views. Button clicks pass through ClickPositionListener into
 * onItemClick(), which turns the current search and replace text into a PendingEvent for the
 * model, while two inverse listeners copy typed text back into the model. Listeners are installed
 * only when bit 512 is set, which invalidateAll() does from the constructor.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import mao.common.view.AllowChildInterceptTouchEventDrawerLayout;
import mao.common.view.VerticalHorizontalScrollView;
import mao.filebrowses.R;
import mao.filebrowses.listeners.ClickPositionListener;
import mao.filebrowses.plugin.editor.TextViewPager;
import mao.filebrowses.plugin.editor.state.EditorViewModel;
import mao.filebrowses.plugin.editor.state.TextDocument;

public final class ActivityTextEditorBindingImpl extends ActivityTextEditorBinding implements ClickPositionListener.ItemClickHandler {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;

	/**
	 * Views at binding indices 14 to 21 are located by resource id; indices 0 to 13 are found
	 * through layout tags, which is why only those have their tag cleared in the constructor.
	 */
	private static final SparseIntArray sViewsWithIds;

	private final View.OnClickListener replaceAllListener;

	private final View.OnClickListener replaceListener;

	private final View.OnClickListener findPrevListener;

	private final View.OnClickListener findNextListener;

	private final RelativeLayout overlayLayout;

	/**
	 * Two-way binding: text typed into the replace box is written to viewModel.replaceText, and the
	 * find box text below to viewModel.searchText.
	 */
	private androidx.databinding.InverseBindingListener replaceTextWatcher = new androidx.databinding.InverseBindingListener() {
		@Override
		public final void onChange() {
			// The box's current text is read as a String; with no model set the edit is not copied
			// anywhere.
			String replaceText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ActivityTextEditorBindingImpl.this.replaceInput);
			EditorViewModel viewModel = ActivityTextEditorBindingImpl.this.viewModel;
			if (viewModel != null) {
				viewModel.replaceText = replaceText;
			}
		}
	};

	private androidx.databinding.InverseBindingListener findTextWatcher = new androidx.databinding.InverseBindingListener() {
		@Override
		public final void onChange() {
			String searchText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ActivityTextEditorBindingImpl.this.findInput);
			EditorViewModel viewModel = ActivityTextEditorBindingImpl.this.viewModel;
			if (viewModel != null) {
				viewModel.searchText = searchText;
			}
		}
	};

	/**
	 * Bits: 1 selectedIndex, 2 searchVisible, 4 activeTab, 8 active document, 16 replaceVisible,
	 * 32 new model, 64, 128 and 256 document fields 39, 49 and 10, 512 full rebind.
	 */
	private long dirtyFlags = -1L;

	public ActivityTextEditorBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
	}

	private ActivityTextEditorBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
		// Each cast index must match the slot mapBindings assigned; a mismatch fails with
		// ClassCastException during inflation.
		super(bindingComponent, root, (ImageButton) bindings[17], (ImageButton) bindings[6],
				(ImageButton) bindings[7], (Button) bindings[10],
				(Button) bindings[11], (ImageButton) bindings[19], (AllowChildInterceptTouchEventDrawerLayout) bindings[0],
				(TextInputEditText) bindings[9], (TextInputEditText) bindings[5], (View) bindings[14],
				(VerticalHorizontalScrollView) bindings[20], (LinearLayout) bindings[8], (LinearLayout) bindings[4],
				(TextViewPager) bindings[12], (RelativeLayout) bindings[18], (Toolbar) bindings[15],
				(RelativeLayout) bindings[16], (RecyclerView) bindings[21], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[1]);
		btnUp.setTag(null);
		btnDown.setTag(null);
		btnReplace.setTag(null);
		btnReplaceAll.setTag(null);
		editorDrawer.setTag(null);
		replaceInput.setTag(null);
		findInput.setTag(null);
		replacePanel.setTag(null);
		searchPanel.setTag(null);
		overlayLayout = (RelativeLayout) bindings[13];
		overlayLayout.setTag(null);
		pager.setTag(null);
		infoText.setTag(null);
		syntaxText.setTag(null);
		encodingText.setTag(null);
		setRootTag(root);
		// Each listener forwards clicks with a fixed id to onItemClick(): 1 for btnUp, 2 for
		// btnDown, 3 for replace and 4 for replace all, as wired in executeBindings().
		replaceAllListener = new ClickPositionListener(this, 4);
		replaceListener = new ClickPositionListener(this, 3);
		findPrevListener = new ClickPositionListener(this, 2);
		findNextListener = new ClickPositionListener(this, 1);
		invalidateAll();
	}

	/**
	 * Field id 0 means the whole observable changed; any other id returns false, which tells the
	 * base class not to request a rebind. The other single-bit handlers below follow the same
	 * rule.
	 */
	private boolean onSelectedIndexChange(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 1L;
			}
			return true;
		}
		return false;
	}

	private boolean onSearchVisibleChange(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 2L;
			}
			return true;
		}
		return false;
	}

	private boolean onActiveTabChange(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 4L;
			}
			return true;
		}
		return false;
	}

	/**
	 * The document watches four field ids, each with its own bit so only the text view reading
	 * that field is refreshed; e.g. a field 49 change sets 128, which of the text masks only 684
	 * (encoding) contains.
	 */
	private boolean onActiveDocumentChange(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 8L;
			}
			return true;
		}
		if (fieldId == 39) {
			synchronized (this) {
				dirtyFlags |= 64L;
			}
			return true;
		}
		if (fieldId == 49) {
			synchronized (this) {
				dirtyFlags |= 128L;
			}
			return true;
		}
		if (fieldId == 10) {
			synchronized (this) {
				dirtyFlags |= 256L;
			}
			return true;
		}
		return false;
	}

	private boolean onReplaceVisibleChange(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				dirtyFlags |= 16L;
			}
			return true;
		}
		return false;
	}

	@Override
	public final void setViewModel(final EditorViewModel viewModel) {
		this.viewModel = viewModel;
		synchronized (this) {
			dirtyFlags |= 32L;
		}
		// Bit 32 joins every mask in executeBindings(), so a new view model re-registers all
		// observed slots and refreshes every view.
		notifyPropertyChanged(40);
		super.requestRebind();
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Variable id 40 is the only one accepted; any other id returns false and stores nothing.
		if (40 == variableId) {
			setViewModel((EditorViewModel) variable);
			return true;
		}
		return false;
	}

	@Override
	protected final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
		// localFieldId is the slot passed to updateRegistration() in executeBindings(): 0
		// selectedIndex, 1 searchVisible, 2 activeTab, 3 the active document, 4 replaceVisible.
		switch (localFieldId) {
			case 0: {
				return onSelectedIndexChange(fieldId);
			}
			case 1: {
				return onSearchVisibleChange(fieldId);
			}
			case 2: {
				return onActiveTabChange(fieldId);
			}
			case 3: {
				return onActiveDocumentChange(fieldId);
			}
			case 4: {
				return onReplaceVisibleChange(fieldId);
			}
		}
		return false;
	}

	// Each button sends a search action with its own operation code.
	@Override
	public final void onItemClick(final int id) {
		// Id to action code: 1 sends 3, 2 sends 4, 3 sends 5 and 4 sends 6; every action copies
		// viewModel.state.flags at click time, and codes 5 and 6 also carry the replacement.
		switch (id) {
			case 1: {
				EditorViewModel viewModel = this.viewModel;
				// Ids 1 and 2 require a non-null searchText; ids 3 and 4 also require a replaceText,
				// otherwise the click is ignored.
				if (viewModel != null && viewModel.searchText != null) {
					EditorViewModel.PendingEvent action = new EditorViewModel.PendingEvent(3);
					action.text = viewModel.searchText.toString();
					action.flags = viewModel.state.flags;
					viewModel.dispatch(action);
				}
				break;
			}
			case 2: {
				EditorViewModel viewModel = this.viewModel;
				if (viewModel != null) {
					if (viewModel.searchText != null) {
						EditorViewModel.PendingEvent action = new EditorViewModel.PendingEvent(4);
						action.text = viewModel.searchText.toString();
						action.flags = viewModel.state.flags;
						viewModel.dispatch(action);
					}
					return;
				}
				break;
			}
			case 3: {
				EditorViewModel viewModel = this.viewModel;
				if (viewModel != null) {
					if (viewModel.searchText != null && viewModel.replaceText != null) {
						EditorViewModel.PendingEvent action = new EditorViewModel.PendingEvent(5);
						action.text = viewModel.searchText.toString();
						action.replacement = viewModel.replaceText.toString();
						action.flags = viewModel.state.flags;
						viewModel.dispatch(action);
					}
					return;
				}
				break;
			}
			case 4: {
				EditorViewModel viewModel = this.viewModel;
				if (viewModel != null) {
					if (viewModel.searchText != null && viewModel.replaceText != null) {
						EditorViewModel.PendingEvent action = new EditorViewModel.PendingEvent(6);
						action.text = viewModel.searchText.toString();
						action.replacement = viewModel.replaceText.toString();
						action.flags = viewModel.state.flags;
						viewModel.dispatch(action);
					}
					return;
				}
				break;
			}
		}
	}

	@Override
	public final void executeBindings() {
		long dirtyFlags;
		int searchPanelVisibility = 0;
		int replacePanelVisibility = 0;
		int pagerIndex = 0;
		String infoTextString = null;
		CharSequence replaceInputText = null;
		CharSequence findInputText = null;
		String syntaxTextString = null;
		String encodingTextString = null;
		boolean viewModelSearchVisible;
		EditorViewModel viewModel;
		// Flags are taken and cleared in one synchronized step, so a change recorded during this
		// pass sets a fresh bit and schedules another pass instead of being lost.
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0L;
		}
		viewModel = this.viewModel;
		if ((dirtyFlags & 1023L) != 0) {
			// 544 is 512|32, so the two boxes are reloaded from replaceText and searchText only on
			// a full rebind or a new model; no slot observes those fields.
			if ((dirtyFlags & 544L) != 0) {
				if (viewModel != null) {
					replaceInputText = viewModel.replaceText;
					findInputText = viewModel.searchText;
				}
			}
			if ((dirtyFlags & 545L) != 0) {
				androidx.databinding.ObservableInt viewModelSelectedIndex = null;
				if (viewModel != null) {
					viewModelSelectedIndex = viewModel.selectedIndex;
				}
				// updateRegistration moves slot 0 to the current model's observable, or releases
				// it when there is no model, so a replaced model's old observables stop marking
				// this binding dirty.
				updateRegistration(0, viewModelSelectedIndex);
				if (viewModelSelectedIndex != null) {
					pagerIndex = viewModelSelectedIndex.get();
				}
			}
			if ((dirtyFlags & 546L) != 0) {
				androidx.databinding.ObservableBoolean viewModelSearchVisibleObservable = null;
				if (viewModel != null) {
					viewModelSearchVisibleObservable = viewModel.searchVisible;
				}
				updateRegistration(1, viewModelSearchVisibleObservable);
				viewModelSearchVisible = false;
				if (viewModelSearchVisibleObservable != null) {
					viewModelSearchVisible = viewModelSearchVisibleObservable.get();
				}
				if ((dirtyFlags & 546L) != 0) {
					if (viewModelSearchVisible) {
						dirtyFlags |= 2048L;
					} else {
						dirtyFlags |= 1024L;
					}
				}
				// The search panel is visible only while searchVisible is true.
				searchPanelVisibility = (viewModelSearchVisible ? View.VISIBLE : View.GONE);
			}
			// 1004 joins the activeTab and all document bits with 512 and 32; the tab's current
			// document is re-registered in slot 3 so field changes on whichever document is active
			// reach onActiveDocumentChange().
			if ((dirtyFlags & 1004L) != 0) {
				androidx.databinding.ObservableField viewModelActiveTab = null;
				if (viewModel != null) {
					viewModelActiveTab = viewModel.activeTab;
				}
				updateRegistration(2, viewModelActiveTab);
				TextDocument viewModelActiveTabValue = null;
				if (viewModelActiveTab != null) {
					viewModelActiveTabValue = (TextDocument) viewModelActiveTab.get();
				}
				updateRegistration(3, viewModelActiveTabValue);
				// 812 = 512|256|32|8|4, so the syntax follows document field 10; 620 adds 64 for
				// field 39 and 684 adds 128 for field 49.
				if ((dirtyFlags & 812L) != 0) {
					if (viewModelActiveTabValue != null) {
						syntaxTextString = viewModelActiveTabValue.syntax;
					}
				}
				if ((dirtyFlags & 620L) != 0) {
					if (viewModelActiveTabValue != null) {
						infoTextString = viewModelActiveTabValue.getDisplayName();
					}
				}
				if ((dirtyFlags & 684L) != 0) {
					if (viewModelActiveTabValue != null) {
						encodingTextString = viewModelActiveTabValue.encoding;
					}
				}
			}
			if ((dirtyFlags & 560L) != 0) {
				androidx.databinding.ObservableBoolean viewModelReplaceVisible = null;
				if (viewModel != null) {
					viewModelReplaceVisible = viewModel.replaceVisible;
				}
				updateRegistration(4, viewModelReplaceVisible);
				boolean viewModelReplaceVisibleValue = false;
				if (viewModelReplaceVisible != null) {
					viewModelReplaceVisibleValue = viewModelReplaceVisible.get();
				}
				if ((dirtyFlags & 560L) != 0) {
					if (viewModelReplaceVisibleValue) {
						dirtyFlags |= 8192L;
					} else {
						dirtyFlags |= 4096L;
					}
				}
				// Same rule as the search panel: GONE unless replaceVisible is true, and a missing
				// model counts as false.
				replacePanelVisibility = (viewModelReplaceVisibleValue ? View.VISIBLE : View.GONE);
			}
		}
		// Only a full rebind carries 512, so listeners and watchers are set on the first pass
		// after invalidateAll() and not re-set on ordinary changes.
		if ((dirtyFlags & 512L) != 0) {
			btnUp.setOnClickListener(findNextListener);
			btnDown.setOnClickListener(findPrevListener);
			btnReplace.setOnClickListener(replaceListener);
			btnReplaceAll.setOnClickListener(replaceAllListener);
			// Only the after-change listener is passed, so each edit in either box runs onChange()
			// on the matching watcher.
			androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(replaceInput, null, null, null, replaceTextWatcher);
			androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(findInput, null, null, null, findTextWatcher);
		}
		if ((dirtyFlags & 545L) != 0) {
			pager.setCurrentItem(pagerIndex);
		}
		if ((dirtyFlags & 560L) != 0) {
			replacePanel.setVisibility(replacePanelVisibility);
		}
		if ((dirtyFlags & 546L) != 0) {
			searchPanel.setVisibility(searchPanelVisibility);
		}
		if ((dirtyFlags & 684L) != 0) {
			androidx.databinding.adapters.TextViewBindingAdapter.setText(encodingText, encodingTextString);
		}
		if ((dirtyFlags & 620L) != 0) {
			androidx.databinding.adapters.TextViewBindingAdapter.setText(infoText, infoTextString);
		}
		if ((dirtyFlags & 544L) != 0) {
			// If the text differs, setting it fires the watchers attached above, which copy it
			// back into the model as a String.
			androidx.databinding.adapters.TextViewBindingAdapter.setText(replaceInput, replaceInputText);
			androidx.databinding.adapters.TextViewBindingAdapter.setText(findInput, findInputText);
		}
		if ((dirtyFlags & 812L) != 0) {
			androidx.databinding.adapters.TextViewBindingAdapter.setText(syntaxText, syntaxTextString);
		}

	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			// Assignment rather than OR: pending bits are replaced by 512, which every mask in
			// executeBindings() contains, so the next pass refreshes every view and reinstalls
			// listeners.
			dirtyFlags = 512L;
		}
		requestRebind();
	}

	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			return dirtyFlags != 0L;
		}
	}

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.header, 14);
		sViewsWithIds.put(R.id.toolbar, 15);
		sViewsWithIds.put(R.id.toolbar_content, 16);
		sViewsWithIds.put(R.id.arrow_down, 17);
		sViewsWithIds.put(R.id.rl_search_replace, 18);
		sViewsWithIds.put(R.id.btn_settings, 19);
		sViewsWithIds.put(R.id.hs_view, 20);
		sViewsWithIds.put(R.id.tree, 21);
	}
}
