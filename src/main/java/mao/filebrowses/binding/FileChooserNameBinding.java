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

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The numbers are slots in the array that mapBindings fills, so each one must stay below
        // the count of 10 passed in the constructor and must match the cast used for that slot.
        sViewsWithIds.put(R.id.refresh_layout, 6);
        sViewsWithIds.put(R.id.rv_file_chooser, 7);
        sViewsWithIds.put(R.id.ll_name, 8);
        sViewsWithIds.put(R.id.tv_name, 9);
    }

    // Writes the edited text back into the view model
    private androidx.databinding.InverseBindingListener nameTextWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            // Runs on every edit of nameInput. If the model or its name field is null, the edit
            // is dropped.
            String nameTextString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameInput);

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

    public FileChooserNameBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The 10 is the number of view slots, 0 through 9, that the constructor reads from
        // bindings.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FileChooserNameBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(
                bindingComponent, root, (EditText) bindings[4], (TextView) bindings[1], (TextView) bindings[2], (LinearLayout) bindings[8], (SwipeRefreshLayout) bindings[6], (RelativeLayout) bindings[3],
                (FastScrollRecyclerView) bindings[7], (TextView) bindings[5], (TextView) bindings[9]);
        // Clearing the tags keeps data binding from treating these views as still unbound.
        this.nameInput.setTag(null);
        this.titleView.setTag(null);
        this.pathView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.charsetLayout.setTag(null);
        this.charsetView.setTag(null);
        setRootTag(root);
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
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The field numbers match the first argument of each updateRegistration(n, observable) call
        // in executeBindings(): 0 is the path, 1 the title, 2 showCharset, 3 name and 4 charset.
        switch (localFieldId) {
            case 0 :
                return onChangeModelCurrentPath(fieldId);
        case 1 :
            return onChangeModelTitle(fieldId);
        case 2 :
            return onChangeModelShowCharset(fieldId);
        case 3 :
            return onChangeModelName(fieldId);
        case 4 :
            return onChangeModelCharset(fieldId);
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
    private boolean onChangeModelCurrentPath(int fieldId) {
        // Only field id 0, meaning any property change, is handled. Other ids return false and
        // set no bit.
        if (fieldId == 0) {
            synchronized(this) {
                pendingDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeModelTitle(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                pendingDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeModelShowCharset(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                pendingDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeModelName(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                pendingDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeModelCharset(int fieldId) {
        if (fieldId == 0) {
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
        String pathString = null;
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
                    pathString = path.buildPath();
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
                androidx.databinding.ObservableBoolean modelShowCharset = null;
                if (model != null) {
                    modelShowCharset = model.showCharset;
                }
                updateRegistration(2, modelShowCharset);
                if (modelShowCharset != null) {
                    showCharset = modelShowCharset.get();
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
                androidx.databinding.ObservableField<String> modelCharset = null;
                if (model != null) {
                    modelCharset = model.charset;
                }
                updateRegistration(4, modelCharset);
                if (modelCharset != null) {
                    charsetText = modelCharset.get();
                }
            }
        }

        // Writes the model text into nameInput, which can fire the watcher. The watcher writes
        // the same value back.
        if ((dirtyFlags & 0x68L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameInput, nameTextString);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // Attaches the watcher only on the initial bind (0x40), so it is never added twice.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null, nameTextWatcher);
        }

        if ((dirtyFlags & 0x62L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleText);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pathView, pathString);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // With no model or no showCharset field, showCharset stays false and the view is
            // hidden.
            this.charsetLayout.setVisibility(showCharset ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.charsetView, charsetText);
        }
    }

}
