/*
 * Binds a PropertiesTask to the properties dialog by handing it to two included child bindings and
 * then running their pending bindings. setOperation and property changes on the task set bit 0x4,
 * and invalidateAll sets the initial bit 0x8. executeBindings passes the task down when either bit
 * is set, while the children's own passes run on every call. Pending work is reported while this
 * binding or either child has unbound changes.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.R;
import mao.filebrowses.operations.tasks.PropertiesTask;

public final class PropertiesBindingImpl extends PropertiesBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 1, the LinearLayout, contains two includes whose bindings land in slots 2 and 3.
        // With the title at 4 and the root at 0, this fills all 5 slots passed to mapBindings.
        sIncludes.setIncludes(1, new String[] { "base_properties", "extra_apk_properties" },
                new int[] { 2, 3 },
                new int[] { R.layout.base_properties, R.layout.extra_apk_properties });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 4);
    }

    private long pendingDirtyFlags = -1L;
    private final RelativeLayout rootLayout;
    private final LinearLayout extraApkLayout;

    public PropertiesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PropertiesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (BasePropertiesBinding) bindings[2], (ExtraApkPropertiesBinding) bindings[3], (TextView) bindings[4]);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.extraApkLayout = (LinearLayout) bindings[1];
        this.extraApkLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (pendingDirtyFlags != 0L) {
                return true;
            }
        }
        // A child with its own pending changes counts as pending work here, even when this
        // binding's bits are clear.
        if (baseProperties.hasPendingBindings()) {
            return true;
        }
        if (extraApkProperties.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Invalidating the children too makes the next pass rebuild every child view, not only
            // the task handoff.
            pendingDirtyFlags = 8L;
        }
        baseProperties.invalidateAll();
        extraApkProperties.invalidateAll();
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBaseProperties(fieldId);
        case 1 :
            return onChangeExtraProperties(fieldId);
        case 2 :
            return onChangeOperation(fieldId);
        }
        return false;
    }

    // Variable change
    @Override
    public final void setOperation(PropertiesTask operation) {
        // Observing the task in slot 2 lets its changes reach onChangeOperation. Only field id 0
        // sets 0x4; a change to one named property returns false and triggers no pass.
        updateRegistration(2, operation);
        this.operation = operation;
        synchronized(this) {
            pendingDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (17 == variableId) {
            setOperation((PropertiesTask) variable);
            return true;
        }
        return false;
    }

    // State field change
    private boolean onChangeBaseProperties(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                pendingDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeExtraProperties(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                pendingDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    // State field change
    private boolean onChangeOperation(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                pendingDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = pendingDirtyFlags;
            pendingDirtyFlags = 0;
        }

        PropertiesTask operation = this.operation;
        // 0xC combines the task bit 0x4 and the initial bit 0x8, so the children receive the task
        // on the first pass even if it is still null.
        if ((dirtyFlags & 0xCL) != 0) {
            baseProperties.setFileInfo(operation);
            extraApkProperties.setItem(operation);
        }
        // These run on every pass, whatever the bits, so changes pending inside either child are
        // applied together with this binding.
        executeBindingsOn(baseProperties);
        executeBindingsOn(extraApkProperties);
    }
}
