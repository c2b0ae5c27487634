/*
 * Persists the bookmark order after the user drags a bookmark to a new place. On a move, each
 * bookmark from the lowest affected position to the end of the list gets its list position as its
 * order index, and the whole batch is written through the bookmark repository. Inserts, removals
 * and content changes are ignored here.
 */
package mao.filebrowses.ui.browser;

import androidx.databinding.ObservableList;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowses.db.model.Bookmark;
import mao.filebrowses.ui.items.FileItem;

final class BookmarkIndexUpdater extends ObservableList.OnListChangedCallback<ObservableList<FileItem>> {

    /**
     * Gives access to bookmarkStore, whose repository receives the renumbered bookmarks.
     */
    final ExplorerViewModel viewModel;

    BookmarkIndexUpdater(ExplorerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onChanged(ObservableList<FileItem> sender) {

    }

    @Override
    public final void onItemRangeChanged(ObservableList<FileItem> sender, int positionStart, int itemCount) {

    }

    @Override
    public final void onItemRangeMoved(ObservableList<FileItem> sender, int fromPosition, int toPosition, int itemCount) {
        List<Bookmark> entries = new ArrayList<>(sender.size());
        // Every item between the two positions shifts, so renumbering starts at the lower one. For
        // example, moving an item from 5 to 2 rewrites positions 2 onward; positions 0 and 1 keep
        // their index.
        int position = Math.min(fromPosition, toPosition);

        // The loop runs to the end of the list rather than stopping at the higher position, so
        // items past the moved range are rewritten with the same index they already had.
        for (int i = position, size = sender.size(); i < size; i++) {
            FileItem item = sender.get(i);
            Bookmark entry = item.entry;
            entry.orderIndex = i;
            entries.add(entry);
        }

        viewModel.bookmarkStore.repository.insertAll(entries);
    }

    @Override
    public final void onItemRangeInserted(ObservableList<FileItem> sender, int positionStart, int itemCount) {

    }

    @Override
    public final void onItemRangeRemoved(ObservableList<FileItem> sender, int positionStart, int itemCount) {

    }
}
