/*
 * Binds the unarchive dialog to a Labels presenter in both directions. The presenter's title is
 * shown in pathView and its subtitle in titleView, and edits in those views flow back through two
 * InverseBindingListeners to setTitle and setSubtitle. setPresenter and the presenter's property
 * changes set bits in dirtyFlags, which executeBindings consumes; the text watchers are attached
 * only on the 0x8 full refresh from invalidateAll.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowses.R;
import mao.filebrowses.ui.browser.Labels;

public final class DialogUnarchiveBindingImpl extends DialogUnarchiveBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // ll_path is found by id into slot 3; slot 0 is the root, and slots 1 and 2 are the tagged
        // path and title views.
        sViewsWithIds.put(R.id.ll_path, 3);
    }

    private final RelativeLayout rootLayout;
    /**
     * Writes user edits of titleView into the presenter's subtitle; with no presenter the edit
     * stays only in the view.
     */
    private InverseBindingListener titleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String titleViewGetText = TextViewBindingAdapter.getTextString(titleView);
            Labels presenter = DialogUnarchiveBindingImpl.this.mPresenter;
            if ((presenter != null)) {
                presenter.setSubtitle(titleViewGetText);
            }
        }
    };
    /**
     * pathView edits go to the presenter's title, mirroring how executeBindings fills pathView
     * from presenter.title.
     */
    private InverseBindingListener pathListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String pathViewGetText = TextViewBindingAdapter.getTextString(pathView);
            Labels presenter = DialogUnarchiveBindingImpl.this.mPresenter;
            if ((presenter != null)) {
                presenter.setTitle(pathViewGetText);
            }
        }
    };

    /**
     * 0x1: presenter replaced or all its fields changed; 0x2: field 68; 0x4: field 49; 0x8: full
     * refresh. The -1 start is overwritten by invalidateAll in the constructor.
     */
    private long dirtyFlags = -1L;

    public DialogUnarchiveBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DialogUnarchiveBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (LinearLayout) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.pathView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void setPresenter(Labels presenter) {
        // Slot 0 routes the presenter's change notifications through onFieldChange to
        // onChangePresenter; a new presenter replaces the old observation.
        updateRegistration(0, presenter);
        this.mPresenter = presenter;
        synchronized(this) {
        dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (18 == variableId) {
            setPresenter((Labels) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
            return onChangePresenter(fieldId);
        }
        return false;
    }
    /**
     * Field 68 dirties only pathView (mask 0xb) and field 49 only titleView (mask 0xd); unknown
     * ids return false and schedule nothing.
     */
    private boolean onChangePresenter(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 68) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
                return true;
        }
        else if (fieldId == 49) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
                return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Flags are taken and reset under the lock so bits set during this pass survive for the
        // next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        CharSequence presenterTitle = null;
        CharSequence presenterPath = null;
        Labels presenter = mPresenter;

        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xbL) != 0) {

                    if (presenter != null) {
                        // read presenter.title
                        presenterPath = presenter.title;
                    }
            }
            // For example, a field-49 change leaves 0x4: it passes 0xd but not 0xb, so only
            // titleView is refreshed from presenter.subtitle.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (presenter != null) {
                        // read presenter.subtitle
                        presenterTitle = presenter.subtitle;
                    }
            }
        }
        // TextViewBindingAdapter.setText skips the update when the text is unchanged, so a value
        // echoed back through the listeners does not keep rewriting the view.
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.titleView, presenterTitle);
        }
        // The watchers are attached once, on the 0x8 pass from invalidateAll; later passes keep
        // them in place.
        if ((dirtyFlags & 0x8L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.titleView, null, null, null, titleListener);
            TextViewBindingAdapter.setTextWatcher(this.pathView, null, null, null, pathListener);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setText(this.pathView, presenterPath);
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
