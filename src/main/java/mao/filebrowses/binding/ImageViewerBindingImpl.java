/*
 * Binds an ImageViewerViewModel to a pager and a toolbar: the observable selected index sets the
 * pager's current page, and the selected image's name becomes the toolbar title. Setting the
 * viewer, or a change in either observable, ORs a bit into mDirtyFlags and requests a rebind.
 * executeBindings takes and clears the bits, re-registers the two observables from the current
 * viewer, and updates only what the bits reach. The bits are 0x1 selected image, 0x2 selected
 * index, 0x4 viewer and 0x8 full refresh.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.plugin.imageviewer.HackyViewPager;
import mao.filebrowses.plugin.imageviewer.ImageViewerViewModel;

public final class ImageViewerBindingImpl extends ImageViewerBinding {

    // views
    private final FrameLayout container;
    // variables
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Starts with all bits set, so a binding is pending before the constructor's invalidateAll
     * narrows it to 0x8.
     */
    private long mDirtyFlags = -1;

    public ImageViewerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Maps three views: slot 0 is the root frame, 1 the pager and 2 the toolbar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ImageViewerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((HackyViewPager) bindings[1]), ((Toolbar) bindings[2]));
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.viewPager.setTag(null);
        this.toolbar.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x8 is part of both masks in executeBindings, so a full refresh sets both the page
            // and the title.
            mDirtyFlags = 0x8;
        }
        requestRebind();
    }

    @Override
    public final void setViewer(ImageViewerViewModel viewer) {
        this.viewer = viewer;
        synchronized (this) {
            mDirtyFlags |= 0x4;
        }
        // 40 is the variable id that setVariable accepts for the viewer. The viewer itself is not
        // registered; its two observable fields are registered in executeBindings.
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (40 == variableId) {
            setViewer((ImageViewerViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the selectedImage field and slot 1 is selectedIndex, as registered in
        // executeBindings.
        switch (localFieldId) {
            case 0:
                return setSelectedImageDirtyFlag(fieldId);
            case 1:
                return setSelectedIndexDirtyFlag(fieldId);
        }
        return false;
    }

    private boolean setSelectedImageDirtyFlag(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }

    private boolean setSelectedIndexDirtyFlag(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String itemSelectedImageName;
        ObservableInt itemSelectedIndex = null;
        int itemSelectedIndexValue = 0;
        ImageViewerViewModel item = this.viewer;

        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd is selected image, viewer or full refresh. Registering slot 0 again on each such
            // pass moves the listener to the current viewer's field, or drops it when the viewer
            // is null.
            if ((dirtyFlags & 0xdL) != 0) {
                ObservableField itemSelectedImage = null;
                if (item != null) {
                    // read item.selectedImage
                    itemSelectedImage = item.selectedImage;
                }
                updateRegistration(0, itemSelectedImage);

                // A null viewer, a null field or a null value gives a null title.
                org.tallafen.path.VfsPath itemSelectedImageValue = itemSelectedImage == null ? null : (org.tallafen.path.VfsPath) itemSelectedImage.get();
                itemSelectedImageName = (itemSelectedImageValue) == null ? null : itemSelectedImageValue.name;
            } else {
                itemSelectedImageName = null;
            }
            // 0xe is selected index, viewer or full refresh. Without a viewer the index falls back
            // to 0, the first page.
            if ((dirtyFlags & 0xeL) != 0) {
                if (item != null) {
                    // read item.selectedIndex
                    itemSelectedIndex = item.selectedIndex;
                }
                updateRegistration(1, itemSelectedIndex);

                itemSelectedIndexValue = (itemSelectedIndex == null) ? 0 : itemSelectedIndex.get();
            }
        } else {
            itemSelectedImageName = null;
        }
        // Example: a selectedIndex change sets 0x2. 0x2 & 0xe is nonzero but 0x2 & 0xd is zero, so
        // only the page moves and the title stays.
        if ((dirtyFlags & 0xeL) != 0) {
            this.viewPager.setCurrentItem(itemSelectedIndexValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.toolbar.setTitle(itemSelectedImageName);
        }
    }
}
