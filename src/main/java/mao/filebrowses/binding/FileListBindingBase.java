package mao.filebrowses.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mao.fastscroll.FastScrollRecyclerView;
import mao.filebrowses.ui.chooser.FileChooserViewModel;

/**
 * Base class for FileList binding.
 */
public abstract class FileListBindingBase extends ViewDataBinding {

    /**
     * Views shared by file list layouts; subclasses pass them from their mapped binding arrays.
     */
    public final EditText searchInput;
    public final TextView pathLabel;
    public final TextView countLabel;
    public final LinearLayout headerLayout;
    public final SwipeRefreshLayout swipeRefresh;
    public final RelativeLayout emptyView;
    public final FastScrollRecyclerView recyclerView;
    public final TextView emptyText;
    public final TextView pathText;

    protected FileListBindingBase(DataBindingComponent bindingComponent, View root,
      EditText searchInput, TextView pathLabel, TextView countLabel, LinearLayout headerLayout, SwipeRefreshLayout swipeRefresh, RelativeLayout emptyView, FastScrollRecyclerView recyclerView, TextView emptyText, TextView pathText) {
        // Reserves five observable slots for the view model's fields.
        super(bindingComponent, root, 5);

        this.searchInput = searchInput;
        this.pathLabel = pathLabel;
        this.countLabel = countLabel;
        this.headerLayout = headerLayout;
        this.swipeRefresh = swipeRefresh;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
        this.pathText = pathText;
    }

    /**
     * The chooser view model the list displays; subclasses set it and observe its fields.
     */
    protected FileChooserViewModel viewModel;

    public abstract void setFileListViewModel(FileChooserViewModel viewModel);

}
