/*
 * Shows the details of a PropertiesTask in the properties layout. The task is observed on slot 0;
 * onFieldChange turns a whole-object change into bit 0x1 and properties 43, 55, 56 and 58 into one
 * bit each. executeBindings reads only the task members those bits need and writes each view under
 * its own mask, so one property notice rewrites one view while 0x1 or a full rebind (0x20)
 * rewrites them all. The task's first file supplies the path and MIME type, and the details row
 * shows only for a single non-directory.
 */
package mao.filebrowses.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowses.R;
import mao.filebrowses.operations.tasks.PropertiesTask;
import app.util.FileTypes;
import org.tallafen.path.VfsPath;

/**
 * Binds the properties layout to a PropertiesTask. Dirty bits: 0x1 object, 0x2 field 43, 0x4 field
 * 55, 0x8 field 56, 0x10 field 58, 0x20 full rebind, and 0x40/0x80 record which branch the
 * single-file flag took.
 */
public final class FileInfoBinding extends BasePropertiesBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Headers, row containers and the checksum button are found by id into slots 8 to 20;
        // slots 0 to 7 come from binding tags.
        sViewsWithIds.put(R.id.ll_name, 8);
        sViewsWithIds.put(R.id.tv_name_header, 9);
        sViewsWithIds.put(R.id.ll_type, 10);
        sViewsWithIds.put(R.id.tv_type_header, 11);
        sViewsWithIds.put(R.id.ll_lastModified, 12);
        sViewsWithIds.put(R.id.tv_last_modified_header, 13);
        sViewsWithIds.put(R.id.ll_size, 14);
        sViewsWithIds.put(R.id.tv_size_header, 15);
        sViewsWithIds.put(R.id.ll_folders, 16);
        sViewsWithIds.put(R.id.tv_folders_header, 17);
        sViewsWithIds.put(R.id.ll_files, 18);
        sViewsWithIds.put(R.id.tv_files_header, 19);
        sViewsWithIds.put(R.id.btn_checksum, 20);
    }

    private long mDirtyFlags = -1;
    private final RelativeLayout mboundView0;

    public FileInfoBinding(DataBindingComponent bindingComponent, View root) {
        // 21 views are captured, matching the highest slot, 20.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FileInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 
            (Button) bindings[20]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[18]
            , (LinearLayout) bindings[16]
            , (LinearLayout) bindings[12]
            , (LinearLayout) bindings[8]
            , (LinearLayout) bindings[14]
            , (LinearLayout) bindings[10]
            , (TextView) bindings[6]
            , (TextView) bindings[19]
            , (TextView) bindings[5]
            , (TextView) bindings[17]
            , (TextView) bindings[3]
            , (TextView) bindings[13]
            , (TextView) bindings[9]
            , (TextView) bindings[4]
            , (TextView) bindings[15]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[11]
            );
        this.detailsRow.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mimeTypeView.setTag(null);
        this.pathView.setTag(null);
        this.propsDate.setTag(null);
        this.propsDirectory.setTag(null);
        this.propsFile.setTag(null);
        this.propsTitle.setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit so the first pass fills every view.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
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
    public final void setFileInfo(PropertiesTask FileInfo) {
        // Registering the task routes its notices to onFieldChange; a null task unregisters the
        // slot.
        updateRegistration(0, FileInfo);
        this.mFileInfo = FileInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (17 == variableId) {
            setFileInfo((PropertiesTask) variable);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeFileInfo(fieldId);
        }
        return false;
    }
    /**
     * Each property id drives one view: 43 propsDate, 55 propsDirectory, 56 pathView and 58
     * mimeTypeView. For example, a property-55 notice sets 0x4, which passes only the 0x25 check
     * and rewrites propsDirectory alone.
     */
    private boolean onChangeFileInfo(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 55) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 56) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 58) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PropertiesTask fileInfo = mFileInfo;
        // Starts as VISIBLE (0) and becomes GONE unless the task reports a single non-directory.
        int fileInfoSingleNonDirectoryVisibility = 0;
        String fileInfoType;
        String fileInfoSize;
        String fileInfoDateString;
        String fileInfoFileCount;
        String fileInfoFolderCount;
        String fileInfoPath;

        if ((dirtyFlags & 0x3fL) != 0) {
            // 0x29 is property 56, a new task or a full rebind; the text put in pathView is the
            // task's currentFile.
            if ((dirtyFlags & 0x29L) != 0 && fileInfo != null) {
                // read fileInfo.folderCount
                fileInfoFolderCount = fileInfo.currentFile;
            } else {
                fileInfoFolderCount = null;
            }
            // Path, type and row visibility change only on a new task or a full rebind (0x21); no
            // property notice refreshes them.
            long fileFlags = dirtyFlags & 0x21L;
            if (fileFlags != 0) {
                boolean fileInfoSingleNonDirectory;
                if (fileInfo != null) {
                    // read fileInfo.isSingleNonDirectory()
                    fileInfoSingleNonDirectory = fileInfo.isSingleNonDirectory();
                    VfsPath file = fileInfo.getFirstFile();
                    // Without a first file, path and type become empty strings; without a task
                    // they are null and the row is hidden. The MIME type is looked up from the
                    // file's name only, not its full path.
                    fileInfoPath = file == null ? "" : file.buildPath();
                    VfsPath typeFile = fileInfo.getFirstFile();
                    fileInfoType = typeFile == null ? "" : FileTypes.getMimeType(typeFile.name);
                } else {
                    fileInfoType = null;
                    fileInfoPath = null;
                    fileInfoSingleNonDirectory = false;
                }
                if (fileFlags != 0) {
                    dirtyFlags |= fileInfoSingleNonDirectory ? 0x80L : 0x40L;
                }
                if (!fileInfoSingleNonDirectory) {
                    fileInfoSingleNonDirectoryVisibility = View.GONE;
                }
            } else {
                fileInfoType = null;
                fileInfoPath = null;
            }
            // The task's title goes to propsDirectory under 0x25, triggered by property 55.
            if ((dirtyFlags & 0x25L) != 0 && fileInfo != null) {
                // read fileInfo.size
                fileInfoSize = fileInfo.title;
            } else {
                fileInfoSize = null;
            }
            // dateText goes to propsDate under 0x23, triggered by property 43.
            if ((dirtyFlags & 0x23L) != 0 && fileInfo != null) {
                // read fileInfo.dateString
                fileInfoDateString = fileInfo.dateText;
            } else {
                fileInfoDateString = null;
            }
            // currentDirectory goes to mimeTypeView under 0x31, triggered by property 58.
            if ((dirtyFlags & 0x31L) != 0 && fileInfo != null) {
                // read fileInfo.fileCount
                fileInfoFileCount = fileInfo.currentDirectory;
            } else {
                fileInfoFileCount = null;
            }
        } else {
            fileInfoPath = null;
            fileInfoFileCount = null;
            fileInfoDateString = null;
            fileInfoSize = null;
            fileInfoType = null;
            fileInfoFolderCount = null;
            fileInfoSingleNonDirectoryVisibility = 0;
        }
        // Each write below repeats the mask used for reading, so a view is written only when its
        // value was just read; bits of 0x8 alone pass only the 0x29 check and update pathView.
        if ((dirtyFlags & 0x21L) != 0) {
            this.detailsRow.setVisibility(fileInfoSingleNonDirectoryVisibility);
            TextViewBindingAdapter.setText(this.propsFile, fileInfoPath);
            TextViewBindingAdapter.setText(this.propsTitle, fileInfoType);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.mimeTypeView, fileInfoFileCount);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.pathView, fileInfoFolderCount);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            TextViewBindingAdapter.setText(this.propsDate, fileInfoDateString);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.propsDirectory, fileInfoSize);
        }
    }
}
