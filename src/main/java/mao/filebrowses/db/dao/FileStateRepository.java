/*
 * Schedules FileStateDao calls through executor.diskIO. Only getAll reports back, through a fresh
 * MutableLiveData that receives the list via postValue. deleteById, insert and insertAll run
 * without notifying the caller. A read issued right after a write therefore sees that write only
 * if diskIO runs tasks in the order they were submitted.
 */
package mao.filebrowses.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import mao.filebrowses.db.model.FileState;
import app.util.AppExecutors;

/**
 * Stateless {@link LiveData} factory for file state records. Relies on {@link FileStateDao} and
 * {@link AppExecutors}.
 */
public final class FileStateRepository {

    private final FileStateDao dao;
    private final AppExecutors executor;

    public FileStateRepository(FileStateDao dao, AppExecutors executor) {
        this.dao = dao;
        this.executor = executor;
    }

    public LiveData<List<FileState>> getAll() {
        MutableLiveData<List<FileState>> liveData = new MutableLiveData<>();
        executor.diskIO.execute(() -> fetchAllInto(liveData));
        return liveData;
    }

    private void fetchAllInto(MutableLiveData<List<FileState>> liveData) {
        // The list is in the DAO's unsorted query order.
        liveData.postValue(dao.getAll());
    }

    public void deleteById(String entryId) {
        executor.diskIO.execute(() -> deleteByIdInto(entryId));
    }

    private void deleteByIdInto(String entryId) {
        dao.deleteById(entryId);
    }

    public void insertAll(List<FileState> pages) {
        executor.diskIO.execute(() -> insertAllInto(pages));
    }

    public void insert(FileState page) {
        executor.diskIO.execute(() -> insertInto(page));
    }

    private void insertInto(FileState page) {
        dao.insert(page);
    }

    private void insertAllInto(List<FileState> pages) {
        dao.insertAll(pages);
    }

}
