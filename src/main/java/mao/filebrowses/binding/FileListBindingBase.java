/*
 * Holds the file list layout's views as public final fields for a subclass, together with the
 * FileChooserViewModel they are bound to. The subclass supplies the views and implements
 * setFileListViewModel.
 */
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

    public final EditText nameInput;
    public final TextView titleView;
    public final TextView pathView;
    public final LinearLayout nameLayout;
    public final SwipeRefreshLayout swipeRefresh;
    public final RelativeLayout charsetLayout;
    public final FastScrollRecyclerView recyclerView;
    public final TextView charsetView;
    public final TextView nameLabel;

    /**
     * The parameter order differs from the field order, so a subclass must pass the views in
     * parameter order.
     */
    protected FileListBindingBase(DataBindingComponent bindingComponent, View root,
      EditText nameInput, TextView titleView, TextView pathView, LinearLayout nameLayout, SwipeRefreshLayout swipeRefresh, RelativeLayout charsetLayout, FastScrollRecyclerView recyclerView, TextView charsetView, TextView nameLabel) {
        // Reserves five observable slots in the base ViewDataBinding for a subclass to register
        // into.
        super(bindingComponent, root, 5);

        this.nameInput = nameInput;
        this.titleView = titleView;
        this.pathView = pathView;
        this.nameLayout = nameLayout;
        this.swipeRefresh = swipeRefresh;
        this.charsetLayout = charsetLayout;
        this.recyclerView = recyclerView;
        this.charsetView = charsetView;
        this.nameLabel = nameLabel;
    }

    /**
     * Nothing in this class assigns it; it is left for subclasses.
     */
    protected FileChooserViewModel viewModel;

    public abstract void setFileListViewModel(FileChooserViewModel viewModel);

}
