/*
 * Abstract base for the file list page binding: it holds the pull-to-refresh layout, the
 * fast-scroll list and the empty-state text, and declares the BrowserViewModel variable that the
 * implementation binds.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mao.fastscroll.FastScrollRecyclerView;
import mao.filebrowses.ui.browser.BrowserViewModel;

public abstract class FileListBinding extends ViewDataBinding  {

    public final SwipeRefreshLayout refreshLayout;
    public final FastScrollRecyclerView fileList;
    public final TextView emptyText;

    protected FileListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, SwipeRefreshLayout refreshLayout, FastScrollRecyclerView fileList, TextView emptyText) {
        // The 1 is the number of observed slots; the implementation registers only slot 0, for the
        // bound item.
        super(bindingComponent, root, 1);
        this.refreshLayout = refreshLayout;
        this.fileList = fileList;
        this.emptyText = emptyText;
    }


    public abstract void setFileItem(BrowserViewModel item);
    /**
     * Written by setFileItem in the implementation and read in executeBindings().
     */
    protected BrowserViewModel fileItem;

}
