/*
 * Shows package details of a PropertiesTask: the package name, version name, application label and
 * target SDK in four text views, and hides the container unless the task is a single APK. Setting
 * the item or a property change on it only ORs bits into mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits under the lock and refreshes only the views
 * whose mask they reach. The constructor maps the views and calls invalidateAll, so the first pass
 * refreshes everything.
 */
package mao.filebrowses.binding;

import android.content.pm.PackageInfo;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowses.operations.tasks.PropertiesTask;

/**
 * Binds a PropertiesTask to four text views and the container's visibility. Dirty bits: 0x1 item
 * itself, 0x2 label field, 0x4 pkg field, 0x8 target SDK field, 0x10 full refresh.
 */
public final class AppInfoBinding extends ExtraApkPropertiesBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts with every bit set, so hasPendingBindings reports work even before the constructor's
     * invalidateAll narrows it to the full-refresh bit.
     */
    private long mDirtyFlags = -1;
    private final LinearLayout container;

    public AppInfoBinding(DataBindingComponent bindingComponent, View root) {
        // Asks mapBindings for five view slots, which the private constructor reads by index: slot
        // 0 is the container and slots 1 to 4 are the text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AppInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((TextView) bindings[2])
            , ((TextView) bindings[4])
            , ((TextView) bindings[1])
            , ((TextView) bindings[3])
            );
        this.container =  (LinearLayout) bindings[0];
        // The tags only served to locate the views during mapping, so they are cleared once the
        // views are held in fields.
        this.container.setTag(null);
        this.nameView.setTag(null);
        this.typeView.setTag(null);
        this.sizeView.setTag(null);
        this.dateView.setTag(null);

        setRootTag(root);
        invalidateAll();
    }
    /**
     * Maps a property id reported for the item to its dirty bit: 0 for the whole item, 69 for the
     * label, 24 for the package info and 8 for the target SDK, as in the class comment. Any other
     * id returns false, so no rebind follows.
     */
    private boolean setDirtyFlag(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        if (fieldId == 69) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        if (fieldId == 24) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        if (fieldId == 8) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        // The full-refresh bit 0x10 is in every mask in executeBindings, so one pass rewrites all
        // four texts and the visibility.
        requestRebind();
    }
    @Override
    public final void setItem(PropertiesTask item) {
        // Registers the new item as observable slot 0, so its property changes come back through
        // onFieldChange.
        updateRegistration(0, item);
        this.item = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 17 is the variable id that setVariable accepts for the item.
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (17 == variableId) {
            setItem((PropertiesTask) variable);
            return true;
        }
        return false;
    }
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the item, is registered, so changes reported for any other slot are
        // ignored.
        if (localFieldId != 0) {
            return false;
        }
        return setDirtyFlag(fieldId);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives during the pass sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PropertiesTask item = this.item;
        int itemSingleApkVisibleGone = 0;
        String itemPkgPackageName;
        String itemPkgVersionName;
        CharSequence itemPkgString;
        String itemPkgTargetSdkVersionString;

        if ((dirtyFlags & 0x1fL) != 0) {
            // 0x15 is item, package info or full refresh, and these feed the package name
            // (nameView) and version name (dateView). A null item or a null packageInfo writes
            // null to both views.
            if ((dirtyFlags & 0x15L) != 0) {
                // read item.packageInfo
                PackageInfo itemPkg = item != null ? item.packageInfo : null;
                if (itemPkg != null) {
                    itemPkgPackageName = itemPkg.packageName;
                    itemPkgVersionName = itemPkg.versionName;
                } else {
                    itemPkgVersionName = null;
                    itemPkgPackageName = null;
                }
            } else {
                itemPkgVersionName = null;
                itemPkgPackageName = null;
            }
            // Visibility depends only on the item itself (0x1) or on a full refresh (0x10).
            long visibilityFlags = dirtyFlags & 0x11L;
            if (visibilityFlags != 0) {
                // read item.isSingleApk()
                boolean itemSingleApk = item != null && item.isSingleApk();
                if (visibilityFlags != 0) {
                    if (itemSingleApk) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                // A null item counts as not a single APK, so the container is hidden. Otherwise
                // the value stays 0, which is View.VISIBLE.
                if (!itemSingleApk) {
                    itemSingleApkVisibleGone = View.GONE;
                }
            }
            // read item.packageInfo == null ? "" : item.packageManager.getApplicationLabel(item.packageInfo.applicationInfo)
            itemPkgString = (dirtyFlags & 0x17L) != 0 && item != null
                    ? item.packageInfo == null ? "" : item.packageManager.getApplicationLabel(item.packageInfo.applicationInfo)
                    : null;
            // read item.packageInfo == null ? "" : String.valueOf(item.packageInfo.applicationInfo.targetSdkVersion)
            itemPkgTargetSdkVersionString = (dirtyFlags & 0x1dL) != 0 && item != null
                    ? item.packageInfo == null ? "" : String.valueOf(item.packageInfo.applicationInfo.targetSdkVersion)
                    : null;
        } else {
            itemPkgVersionName = null;
            itemPkgPackageName = null;
            itemPkgTargetSdkVersionString = null;
            itemPkgString = null;
            itemSingleApkVisibleGone = 0;
        }
        if ((dirtyFlags & 0x15L) != 0) {
            TextViewBindingAdapter.setText(this.nameView, itemPkgPackageName);
            TextViewBindingAdapter.setText(this.dateView, itemPkgVersionName);
        }
        // The target SDK uses mask 0x1d: item, package info, target SDK or full refresh. With no
        // packageInfo it shows an empty string.
        if ((dirtyFlags & 0x1dL) != 0) {
            TextViewBindingAdapter.setText(this.typeView, itemPkgTargetSdkVersionString);
        }
        // The label uses mask 0x17, so a label change (id 69, bit 0x2) reaches only this view,
        // because 0x2 & 0x15, 0x2 & 0x1d and 0x2 & 0x11 are all zero. When packageInfo is null the
        // label becomes an empty string, not null.
        if ((dirtyFlags & 0x17L) != 0) {
            TextViewBindingAdapter.setText(this.sizeView, itemPkgString);
        }
        // The mask 0x11 means label, package or SDK changes leave the visibility alone.
        if ((dirtyFlags & 0x11L) != 0) {
            this.container.setVisibility(itemSingleApkVisibleGone);
        }
    }

}
