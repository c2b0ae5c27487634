/*
 * Shows the file list of one browser page, found by the id in its arguments, inside a
 * swipe-to-refresh RecyclerView. It observes that page in ExplorerViewModel; each page value gets
 * a new DetailsAdapter, and the page's loading LiveData drives the refresh spinner. The spinner
 * appears only if loading is still true 500 ms later. The scroll position is saved into the page
 * when loading starts and restored when loading ends, and also around instance-state saving and
 * view-state restoring.
 */
package mao.filebrowses.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mao.fastscroll.FastScrollRecyclerView;
import mao.filebrowses.R;
import mao.filebrowses.binding.FileListBinding;
import mao.filebrowses.ui.DetailsAdapter;
import mao.filebrowses.ui.browser.BrowserViewModel;
import mao.filebrowses.ui.browser.ExplorerViewModel;
import mao.filebrowses.viewmodel.ViewModels;
import app.util.Preconditions;

public final class FileListFragment extends Fragment {

    private String fileId;
    private FileListBinding binding;
    private ExplorerViewModel fileManager;
    private BrowserViewModel page;
    /**
     * Bound to the main looper, so the delayed spinner update runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        Preconditions.requireNonNull(args);
        // The id must come from newInstance; a missing id fails at attach time.
        fileId = args.getString("file_page_id_key");
        Preconditions.requireNonNull(fileId);
        fileManager = ViewModels.getExplorerViewModel((FragmentActivity) context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_page, container, false);
        // Each new BrowserViewModel emitted for this id replaces the bound page and its adapter.
        fileManager.findEntry(fileId).observe(this, this::onPageChanged);

        SwipeRefreshLayout refreshLayout = binding.refreshLayout;
        // Pull-to-refresh starts only when the list cannot scroll further up;
        // canScrollVertically(-1) is true while rows remain above the top.
        refreshLayout.setOnChildScrollUpCallback(this::canScrollUp);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        return binding.getRoot();
    }

    private boolean canScrollUp(SwipeRefreshLayout refreshLayout, View child) {
        return binding.fileList.canScrollVertically(-1);
    }

    private void onPageChanged(BrowserViewModel value) {
        Preconditions.requireNonNull(value);
        page = value;
        binding.setFileItem(page);
        // The adapter is rebuilt for each page value over that page's entries.
        DetailsAdapter adapter = new DetailsAdapter(value.entries);
        binding.fileList.setAdapter(adapter);

        // 注册Loading
        page.loading.observe(this, this::onLoadingChanged);
    }


    private void onLoadingChanged(Boolean loading) {
        if (loading == null) return;
        SwipeRefreshLayout swipeRefresh = binding.refreshLayout;

        if (loading) {
            // 一旦发现进入加载中,就放进Handler中打延迟500ms再设置为是否加载才显示
            saveScrollPosition();
            handler.postDelayed(() -> updateRefreshing(swipeRefresh), 500);
        } else {
            // Hides the spinner at once when loading ends, so a short load never shows it.
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            restoreScrollPosition();
        }
    }

    /**
     * Reads the loading value again when the delayed post runs: if loading became true at 0 ms and
     * false at 300 ms, the read at 500 ms finds false and the spinner stays off.
     */
    private void updateRefreshing(SwipeRefreshLayout swipeRefresh) {
        Boolean loading = page.loading.getValue();
        if (swipeRefresh != null && loading != null) {
            swipeRefresh.setRefreshing(loading);
        }
    }

    private void onRefresh() {
        // page is null until the first page value arrives, and a swipe before then does nothing.
        if (page != null) {
            page.refresh();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveScrollPosition();
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreScrollPosition();
    }

    /**
     * Saves the first visible row and how far that row's top sits below the list padding; for a
     * row top of -30 px with 8 px of top padding, the offset is -38. A layout manager that is not
     * linear saves position 0 with offset 0.
     */
    private void saveScrollPosition() {
        FastScrollRecyclerView fileList = binding.fileList;
        RecyclerView.LayoutManager layoutManager = fileList.getLayoutManager();
        int userPosition;
        int offset = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            userPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            View topView = fileList.getChildAt(0);
            if (topView != null) {
                offset = topView.getTop() - fileList.getPaddingTop();
            }
        } else {
            userPosition = 0;
        }


        // Nothing is saved before a page has been bound.
        if (page != null) page.saveScroll(userPosition, offset);
    }

    private void restoreScrollPosition() {
        // Requires the list to use a LinearLayoutManager, or the cast fails.
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.fileList.getLayoutManager();
        if (page != null) {
            page.restoreScroll(layoutManager);
        }
    }

    /**
     * The id is stored under the key that onAttach requires.
     */
    public static FileListFragment newInstance(String fileId) {

        Bundle args = new Bundle();
        args.putString("file_page_id_key", fileId);

        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
