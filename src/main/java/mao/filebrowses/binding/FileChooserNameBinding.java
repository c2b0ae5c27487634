package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mao.fastscroll.FastScrollRecyclerView;
import mao.filebrowses.R;
import mao.filebrowses.ui.chooser.FileChooserViewModel;

/**
 * Binds the file chooser layout. pendingDirtyFlags bits 0x1 to 0x10 mark the five observed fields,
 * 0x20 the view model variable and 0x40 the initial full rebind.
 */
public final class FileChooserNameBinding extends FileListBindingBase  {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray sViewIds;
    static {
        sViewIds = new SparseIntArray();
        // The numbers are slots in the array that mapBindings fills, so each one must stay below
        // the count of 10 passed in the constructor and must match the cast used for that slot.
        sViewIds.put(R.id.refresh_layout, 6);
        sViewIds.put(R.id.rv_file_chooser, 7);
        sViewIds.put(R.id.ll_name, 8);
        sViewIds.put(R.id.tv_name, 9);
    }

    // Writes the edited text back into the view model
    private androidx.databinding.InverseBindingListener nameTextWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            // Runs on every edit of searchInput. If the model or its name field is null, the edit
            // is dropped.
            String nameTextString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(searchInput);

            final FileChooserViewModel model = FileChooserNameBinding.this.viewModel;
            if ((model != null) && (model.name != null)) {
                model.name.set(nameTextString);
            }
        }
    };

    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work until the first
     * binding pass clears it.
     */
    private long pendingDirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    public FileChooserNameBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        // The 10 is the number of view slots, 0 through 9, that the constructor reads from
        // objects.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 10, includes, sViewIds));
    }
    private FileChooserNameBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] objects) {
        super(
                bindingComponent, view, (EditText) objects[4], (TextView) objects[1], (TextView) objects[2], (LinearLayout) objects[8], (SwipeRefreshLayout) objects[6], (RelativeLayout) objects[3],
                (FastScrollRecyclerView) objects[7], (TextView) objects[5], (TextView) objects[9]);
        // Clearing the tags keeps data binding from treating these views as still unbound.
        this.searchInput.setTag(null);
        this.pathLabel.setTag(null);
        this.countLabel.setTag(null);
        this.rootLayout = (RelativeLayout) objects[0];
        this.rootLayout.setTag(null);
        this.emptyView.setTag(null);
        this.emptyText.setTag(null);
        setRootTag(view);
        // Marks everything dirty, so the first executeBindings() pass reads every field and
        // installs the text watcher.
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (pendingDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 64 is 0x40, the initial-bind bit. Every section in executeBindings() tests a mask
            // that includes it, so all views refresh.
            pendingDirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int field, Object object, int index) {
        // The field numbers match the first argument of each updateRegistration(n, observable) call
        // in executeBindings(): 0 is the path, 1 the title, 2 showCharset, 3 name and 4 charset.
        // The method names follow a different order.
        switch (field) {
            case 0 :
                return onChangePathState(index);
        case 1 :
            return onChangeNameText(index);
        case 2 :
            return onChangeVisibility(index);
        case 3 :
            return onChangeTitleText(index);
        case 4 :
            return onChangeHintText(index);
        }
        return false;
    }

    // Variable change
    @Override
    public final void setFileListViewModel(FileChooserViewModel model) {
        this.viewModel = model;
        synchronized(this) {
            // 0x20 appears in every field mask in executeBindings(), so a new model rebinds all
            // five fields.
            pendingDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (40 == variableId) {
            setFileListViewModel((FileChooserViewModel) variable);
            return true;
        }
        return false;
    }

    // State field change
    private boolean onChangePathState(int index) {
        // Only index 0, meaning any property change, is handled. Other indexes return false and
        // set no bit.
        if (index == 0) {
            synchronized(this) {
                pendingDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeNameText(int index) {
        if (index == 0) {
            synchronized (this) {
                pendingDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeVisibility(int index) {
        if (index == 0) {
            synchronized (this) {
                pendingDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeTitleText(int index) {
        if (index == 0) {
            synchronized (this) {
                pendingDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeHintText(int index) {
        if (index == 0) {
            synchronized (this) {
                pendingDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        CharSequence nameTextString = null;
        String titleText = null;
        String charsetText = null;
        boolean showCharset = false;
        String browserItemTitle = null;
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are swapped out under the lock, so changes that arrive during this pass
            // set fresh bits for the next pass.
            dirtyFlags = pendingDirtyFlags;
            pendingDirtyFlags = 0;
        }

        androidx.databinding.ObservableField<String> title = null;
        FileChooserViewModel model = viewModel;
        // 0x7F covers the five field bits, the variable bit 0x20 and the initial bit 0x40.
        if ((dirtyFlags & 0x7FL) != 0) {
            if ((dirtyFlags & 0x61L) != 0) {
                androidx.databinding.ObservableField<org.tallafen.path.VfsPath> pathState = null;
                if (model != null) {
                    pathState = model.currentPath;
                }
                // Registers or replaces the listener on slot 0. A null observable stops listening
                // to the old one.
                updateRegistration(0, pathState);
                org.tallafen.path.VfsPath path = null;
                if (pathState != null) {
                    path = pathState.get();
                }
                if (path != null) {
                    browserItemTitle = path.buildPath();
                }
            }

            if ((dirtyFlags & 0x62L) != 0) {
                if (model != null) {
                    title = model.title;
                }
                updateRegistration(1, title);
                if (title != null) {
                    titleText = title.get();
                }
            }

            if ((dirtyFlags & 0x64L) != 0) {
                androidx.databinding.ObservableBoolean obs = null;
                if (model != null) {
                    obs = model.showCharset;
                }
                updateRegistration(2, obs);
                if (obs != null) {
                    showCharset = obs.get();
                }
                // Bits 0x100 and 0x80 only record which branch was taken and are never read
                // afterward.
                if ((dirtyFlags & 0x64L) != 0) {
                    dirtyFlags |= (showCharset) ? 0x100L : 0x80L;
                }
            }

            if ((dirtyFlags & 0x68L) != 0) {
                androidx.databinding.ObservableField<CharSequence> nameText = null;
                if (model != null) {
                    nameText = model.name;
                }
                // The model's name field is watched in slot 3, so a change there sets 0x8. That is
                // why the name text is rewritten under mask 0x68.
                updateRegistration(3, nameText);
                if (nameText != null) {
                    nameTextString = nameText.get();
                }
            }

            if ((dirtyFlags & 0x70L) != 0) {
                androidx.databinding.ObservableField<String> obs = null;
                if (model != null) {
                    obs = model.charset;
                }
                updateRegistration(4, obs);
                if (obs != null) {
                    charsetText = obs.get();
                }
            }
        }

        // Writes the model text into searchInput, which can fire the watcher. The watcher writes
        // the same value back.
        if ((dirtyFlags & 0x68L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.searchInput, nameTextString);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // Attaches the watcher only on the initial bind (0x40), so it is never added twice.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.searchInput, null, null, null, nameTextWatcher);
        }

        if ((dirtyFlags & 0x62L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pathLabel, titleText);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countLabel, browserItemTitle);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // With no model or no showCharset field, showCharset stays false and the view is
            // hidden.
            this.emptyView.setVisibility(showCharset ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emptyText, charsetText);
        }
    }

}
