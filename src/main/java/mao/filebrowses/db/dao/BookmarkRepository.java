/*
 * Gives callers LiveData-based access to BookmarkDao. Each public method creates a new
 * MutableLiveData, hands the DAO call to executor.diskIO and returns that LiveData. Apart from the
 * DAO and the executor, no state is kept between calls. Reads post the loaded list, and writes
 * post true once the DAO call returns. A caller must observe the instance it was given, because no
 * other object receives that value.
 */
package mao.filebrowses.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import mao.filebrowses.db.model.Bookmark;
import app.util.AppExecutors;

/**
 * Stateless {@link LiveData} factory for bookmark records. Relies on {@link BookmarkDao} and
 * {@link AppExecutors}.
 */
public final class BookmarkRepository {

    private final BookmarkDao dao;
    private final AppExecutors executor;

    public BookmarkRepository(BookmarkDao dao, AppExecutors executor) {
        this.dao = dao;
        this.executor = executor;
    }

    public LiveData<List<Bookmark>> getAll() {
        MutableLiveData<List<Bookmark>> liveData = new MutableLiveData<>();
        executor.diskIO.execute(() -> fetchAllInto(liveData));
        return liveData;
    }

    private void fetchAllInto(MutableLiveData<List<Bookmark>> liveData) {
        // The list arrives sorted by order_index, as ordered by the DAO query.
        liveData.postValue(dao.getAll());
    }

    public LiveData<Boolean> deleteById(String entryId) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        executor.diskIO.execute(() -> deleteByIdInto(entryId, liveData));
        return liveData;
    }

    private void deleteByIdInto(String entryId, MutableLiveData<Boolean> liveData) {
        // The row count returned by the DAO is not used; true is posted once the delete returns,
        // and nothing is posted if the DAO throws.
        dao.deleteById(entryId);
        liveData.postValue(true);
    }

    public LiveData<Boolean> insertAll(List<Bookmark> bookmarks) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        executor.diskIO.execute(() -> insertAllInto(bookmarks, liveData));
        return liveData;
    }

    private void insertAllInto(List<Bookmark> bookmarks, MutableLiveData<Boolean> liveData) {
        dao.insertAll(bookmarks);
        // Posted only after the DAO's transaction has ended without an exception.
        liveData.postValue(true);
    }

    public LiveData<Boolean> insert(Bookmark bookmark) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        executor.diskIO.execute(() -> insertInto(bookmark, liveData));
        return liveData;
    }

    private void insertInto(Bookmark bookmark, MutableLiveData<Boolean> liveData) {
        dao.insert(bookmark);
        // Completion of a single insert is signalled the same way, with true.
        liveData.postValue(true);
    }

}
