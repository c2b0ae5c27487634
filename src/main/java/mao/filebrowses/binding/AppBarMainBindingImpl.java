/*
 * Keeps the main screen's toolbar, path tabs, pager and bottom action bar in step with an
 * ExplorerViewModel. Observable change notices arrive in onFieldChange, which turns each
 * registered slot and property id into a bit of mDirtyFlags; setMainViewModel and invalidateAll
 * set bits directly and ask for a rebind. executeBindings takes and clears the bits under the
 * instance lock. It rereads only the view-model members those bits need and registers them again
 * as observed. It then updates only the views whose masks overlap the bits. Every access to
 * mDirtyFlags is synchronized on the instance so bits set by change callbacks are not lost while a
 * pass takes them.
 */
package mao.filebrowses.binding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableList;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mao.common.view.BottomToolbar;
import mao.common.view.ScrollTabLayout;
import mao.filebrowses.R;
import mao.filebrowses.ui.browser.BrowserViewModel;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.ui.browser.DirectoryState;
import mao.filebrowses.ui.browser.FileEntry;
import mao.filebrowses.ui.items.PathItem;
import mao.filebrowses.util.PathUtils;
import mao.filebrowses.util.ToolbarUtils;
import app.util.FileTypes;
import org.tallafen.path.VfsPath;

/**
 * Binds the app_bar_main layout to an ExplorerViewModel, tracking dirty state as bits in
 * mDirtyFlags: 0x1 directory state, 0x2 current page, 0x4 selection map, 0x8 clipboard, 0x10
 * directoryState field, 0x20 view model, 0x40 field 12 of state or field, 0x80 full rebind.
 */
public final class AppBarMainBindingImpl extends AppBarMainBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // The bar and the placeholder are found by id into slots 6 and 7 of the array that
        // mapBindings fills; slots 0 to 5 come from the layout's binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bar, 6);
        sViewsWithIds.put(R.id.placeholder, 7);
    }

    /**
     * Starts with every bit set; the constructor narrows it to the full-rebind bit through
     * invalidateAll.
     */
    private long mDirtyFlags = -1;
    private final RelativeLayout mboundView0;

    public AppBarMainBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root and collects 8 views into one array, which the private
        // constructor casts into the typed fields of the parent.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private AppBarMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 
            (AppBarLayout) bindings[6]
            , (BottomToolbar) bindings[5]
            , (ViewPager) bindings[4]
            , (ScrollTabLayout) bindings[3]
            , (View) bindings[7]
            , (Toolbar) bindings[1]
            , (RelativeLayout) bindings[2]
            );
        this.bottomToolbar.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewPager.setTag(null);
        // The tab layout's tag later holds the root path the tabs were built for; clearing it here
        // means the first location never matches, so the first pass always builds the tabs from
        // scratch.
        this.tabLayout.setTag(null);
        this.toolbar.setTag(null);
        this.contentContainer.setTag(null);
        setRootTag(root);
        // Marks the whole binding dirty so the first executeBindings fills every view.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x80 is inside every mask executeBindings tests (0xff,
                // 0xa2, 0xbd, 0xfd, 0xf1, 0xb5), so this one bit forces a full refresh.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial -1, counts as a pending binding.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setMainViewModel(ExplorerViewModel MainViewModel) {
        // The view model itself is not registered here; its observable members are registered one
        // by one in executeBindings once bit 0x20 makes them be read. 74 is this variable's id,
        // the same one setVariable accepts.
        mainViewModel = MainViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 74 belongs to this layout; any other id returns false so the caller can
        // tell it was not applied.
        if (74 == variableId) {
            setMainViewModel((ExplorerViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 the entry's
        // BrowserViewModel, 1 pageIndex, 2 selectedEntries, 3 clipboardItems, 4 currentEntry.
        // Returning true asks for a rebind.
        switch (localFieldId) {
        case 0 :
            return onChangeMainViewModelState(fieldId);
        case 1 :
            return onChangeMainViewModelItems(fieldId);
        case 2 :
            return onChangeMainViewModelSelection(fieldId);
        case 3 :
            return onChangeMainViewModelTitle(fieldId);
        case 4 :
            return onChangeMainViewModelCount(fieldId);
        }
        return false;
    }
    private boolean onChangeMainViewModelState(int fieldId) {
        // fieldId 0 means the whole observable changed. Property 12 sets only 0x40, which passes
        // the 0xfd and 0xf1 masks, so it refreshes the tabs and toolbar title but leaves the
        // pager, bottom bar and selection toolbar untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMainViewModelItems(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMainViewModelSelection(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMainViewModelTitle(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMainViewModelCount(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the bits in one locked step means a change that lands during this
            // pass sets fresh bits and gets its own pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ExplorerViewModel viewModel = mainViewModel;
        Map viewModelSelection = null;
        int viewModelCurrentPage;
        ObservableList<PathItem> viewModelClipboard;
        DirectoryState viewModelLocation;

        // 0xff covers every bit; with none set, all locals fall to null or 0 and every mask check
        // below skips its views.
        if ((dirtyFlags & 0xffL) != 0) {
            // 0xa2 is a full rebind, a new view model or a pageIndex change.
            if ((dirtyFlags & 0xa2L) != 0) {
                ObservableInt mainViewModelCurrentPage;
                if (viewModel != null) {
                    // read mainViewModel.pageIndex
                    mainViewModelCurrentPage = viewModel.pageIndex;
                } else {
                    mainViewModelCurrentPage = null;
                }
                // Registering on every read moves the observer when the view model or the field
                // object is replaced; passing null unregisters the slot.
                updateRegistration(1, mainViewModelCurrentPage);
                if (mainViewModelCurrentPage != null) {
                    viewModelCurrentPage = mainViewModelCurrentPage.get();
                } else {
                    viewModelCurrentPage = 0;
                }
            } else {
                viewModelCurrentPage = 0;
            }
            // 0xbd gathers every bit that can change the bottom bar: entry state, selection,
            // clipboard, currentEntry, view model and full rebind.
            long clipboardFlags = dirtyFlags & 0xbdL;
            if (clipboardFlags != 0) {
                if (viewModel != null) {
                    // read mainViewModel.clipboardItems
                    viewModelClipboard = viewModel.clipboardItems;
                } else {
                    viewModelClipboard = null;
                }
                updateRegistration(3, viewModelClipboard);
            } else {
                viewModelClipboard = null;
            }
            // 0xfd is every bit except the page bit, so the current entry is reread for anything
            // but a page change.
            if ((dirtyFlags & 0xfdL) != 0) {
                ObservableField mainViewModelDirectoryState;
                if (viewModel != null) {
                    // read mainViewModel.currentEntry
                    mainViewModelDirectoryState = viewModel.currentEntry;
                } else {
                    mainViewModelDirectoryState = null;
                }
                updateRegistration(4, mainViewModelDirectoryState);
                BrowserViewModel viewModelDirectoryState;
                if (mainViewModelDirectoryState != null) {
                    viewModelDirectoryState = (BrowserViewModel) mainViewModelDirectoryState.get();
                } else {
                    viewModelDirectoryState = null;
                }
                // The entry's BrowserViewModel is observed on slot 0 as well, so its own changes
                // arrive even while currentEntry keeps pointing to the same object.
                updateRegistration(0, viewModelDirectoryState);
                // The location is read only when the tabs and title block (0xf1) will use it.
                if ((dirtyFlags & 0xf1L) != 0 && viewModelDirectoryState != null) {
                    viewModelLocation = viewModelDirectoryState.getCurrentState();
                } else {
                    viewModelLocation = null;
                }
                // The selection is read under 0xbd; every bit of the selection-toolbar mask 0xb5
                // is also in 0xbd and 0xfd, so that block always sees a freshly read value.
                if (clipboardFlags != 0) {
                    if (viewModelDirectoryState != null) {
                        // read mainViewModel.currentEntry.get().selectedEntries
                        viewModelSelection = viewModelDirectoryState.selectedEntries;
                    } else {
                        viewModelSelection = null;
                    }
                    // Registering the selection map on slot 2 means adding or removing selected
                    // entries sets bit 0x4.
                    super.updateRegistration(2, (androidx.databinding.ObservableMap) viewModelSelection);
                }
            } else {
                viewModelLocation = null;
            }
        } else {
            viewModelClipboard = null;
            viewModelLocation = null;
            viewModelCurrentPage = 0;
        }
        if ((dirtyFlags & 0xbdL) != 0) {
            BottomToolbar bottomToolbar = this.bottomToolbar;
            // With one selected entry, open-with stays and unarchive stays only if that entry's
            // path is an archive; with two or more entries both items are removed whatever the
            // entries are.
            if (viewModelSelection != null && !viewModelSelection.isEmpty()) {
                Menu menu = bottomToolbar.getMenu();
                menu.clear();
                bottomToolbar.inflateMenu(R.menu.bottom_action_menu_selection);
                if (viewModelSelection.size() == 1) {
                    Iterator iterator = viewModelSelection.keySet().iterator();
                    if (iterator.hasNext() && !FileTypes.isArchive(((FileEntry) iterator.next()).path)) {
                        menu.removeItem(R.id.bottom_action_unarchive);
                    }
                } else {
                    menu.removeItem(R.id.bottom_action_open_with);
                    menu.removeItem(R.id.bottom_action_unarchive);
                }
                // Only the first key the iterator returns is checked: the permissions item
                // survives when that entry has a non-null stat, regardless of the other selected
                // entries.
                Iterator iterator = viewModelSelection.keySet().iterator();
                if (!(iterator.hasNext() && ((FileEntry) iterator.next()).stat != null)) {
                    menu.removeItem(R.id.bottom_action_permissions);
                }
                bottomToolbar.show();
            } else if (viewModelClipboard == null || viewModelClipboard.isEmpty()) {
                // Stops an animation still running on the bar before the slide-out starts.
                if (bottomToolbar.currentAnimator != null) {
                    bottomToolbar.currentAnimator.cancel();
                }
                // slide the toolbar down past its own height and bottom margin
                BottomToolbar.HideListener hideListener = new BottomToolbar.HideListener();
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(bottomToolbar);
                int height = bottomToolbar.getHeight();
                ViewGroup.LayoutParams layoutParams = bottomToolbar.getLayoutParams();
                // Example: a height of 56 px and a 16 px bottom margin move the bar 72 px down;
                // without MarginLayoutParams only the height is used.
                animator.translationY(height + (layoutParams instanceof ViewGroup.MarginLayoutParams
                        ? ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin : 0))
                        .setInterpolator(BottomToolbar.INTERPOLATOR).withLayer().setListener(hideListener)
                        .start();
            } else {
                bottomToolbar.getMenu().clear();
                bottomToolbar.inflateMenu(R.menu.bottom_action_menu_paste);
                bottomToolbar.show();
            }
        }
        if ((dirtyFlags & 0xa2L) != 0) {
            // Without a view model or pageIndex this selects page 0.
            this.viewPager.setCurrentItem(viewModelCurrentPage);
        }
        if ((dirtyFlags & 0xf1L) != 0) {
            ScrollTabLayout tabLayout = this.tabLayout;
            updateTabs: {
                if (viewModelLocation != null) {
                    VfsPath path = viewModelLocation.root;
                    VfsPath current = viewModelLocation.current;
                    // Fast path: applies only while the root is the one the tabs were built for
                    // and some tab is already tagged with the current path; then only the
                    // indicator moves.
                    if (path.equals(tabLayout.getTag())) {
                        int index;
                        findTab: {
                            if (tabLayout.tabs != null) {
                                for (index = 0; index < tabLayout.tabs.size(); index++) {
                                    if (current.equals(tabLayout.tabs.get(index).tag)) {
                                        break findTab;
                                    }
                                }
                            }
                            // Reached when the loop ends without a match or there are no tabs; a
                            // match leaves the block with index still set.
                            index = -1;
                        }
                        if (index != -1) {
                            tabLayout.setIndicatorItem(index);
                            break updateTabs;
                        }
                    }
                    // rebuild the tabs from the root down to the current directory
                    if (tabLayout.tabs != null) {
                        tabLayout.tabs.clear();
                    }
                    tabLayout.tabContainer.removeAllViews();
                    // Storing the root as the tag lets the next pass take the fast path when only
                    // the directory changes under the same root.
                    tabLayout.setTag(path);
                    ScrollTabLayout.Tab rootTab = tabLayout.createTab();
                    rootTab.setTitle(path.name);
                    rootTab.tag = path;
                    tabLayout.addTab(rootTab);
                    // Each segment extends path one level and tags its tab with that path, so a
                    // later move back to an ancestor finds its tab on the fast path. With two
                    // segments there are three tabs, the root at index 0, and the indicator
                    // targets index 2, the last tab.
                    List<String> segments = PathUtils.relativePath(path, current);
                    for (String segment : segments) {
                        ScrollTabLayout.Tab tab = tabLayout.createTab();
                        tab.setTitle(segment);
                        path = path.resolve(segment);
                        tab.tag = path;
                        tabLayout.addTab(tab);
                    }
                    tabLayout.setIndicatorItemOnGlobalLayout(segments.size());
                }
            }
            Toolbar toolbar = this.toolbar;
            // With a null location the title and subtitle keep their previous text; otherwise the
            // subtitle is formatted from the directory count and file count, in that order.
            if (viewModelLocation != null) {
                ToolbarUtils.ToolbarViews titleViews = ToolbarUtils.getViews(toolbar);
                titleViews.titleView.setText(viewModelLocation.root.name);
                Context context = toolbar.getContext();
                titleViews.subtitleView.setText(context.getString(R.string.toolbar_subtitle,
                        viewModelLocation.directoryCount, viewModelLocation.fileCount));
            }
        }
        // 0xb5 is selection, entry state, currentEntry, view model or full rebind. A non-empty
        // selection hides the content view and titles the toolbar with the count, so three
        // selected entries pass 3 to toolbar_selected_title; a null or empty selection restores
        // the burger icon, the standard menu and the content view.
        if ((dirtyFlags & 0xb5L) != 0) {
            Toolbar toolbar = this.toolbar;
            ToolbarUtils.ToolbarViews titleViews = ToolbarUtils.getViews(toolbar);
            if (viewModelSelection != null && !viewModelSelection.isEmpty()) {
                toolbar.getMenu().clear();
                titleViews.contentView.setVisibility(View.GONE);
                toolbar.inflateMenu(R.menu.toolbar_action_menu_selection);
                ToolbarUtils.setMenuIconState(toolbar, MaterialMenuDrawable.IconState.CHECK);
                toolbar.setTitle(toolbar.getContext().getString(R.string.toolbar_selected_title,
                        viewModelSelection.size()));
            } else {
                ToolbarUtils.setMenuIconState(toolbar, MaterialMenuDrawable.IconState.BURGER);
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.toolbar_action_menu);
                titleViews.contentView.setVisibility(View.VISIBLE);
            }
        }
    }
}
