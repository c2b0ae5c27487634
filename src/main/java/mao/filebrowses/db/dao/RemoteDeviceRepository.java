/*
 * Runs RemoteDeviceDao calls through executor.diskIO and reports each result through a new
 * MutableLiveData returned to the caller. getAll posts the loaded list. deleteById and insert post
 * true after the DAO call returns, and post nothing if it throws. Each returned LiveData belongs
 * to one call only, so an observer sees just the result of the call that created it.
 */
package mao.filebrowses.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import mao.filebrowses.db.model.RemoteDevice;
import app.util.AppExecutors;

/**
 * Stateless {@link LiveData} factory for remote device records. Relies on {@link AppExecutors} and
 * {@link RemoteDeviceDao}.
 */
public final class RemoteDeviceRepository {

    private final RemoteDeviceDao dao;
    private final AppExecutors executor;

    public RemoteDeviceRepository(RemoteDeviceDao dao, AppExecutors executor) {
        this.dao = dao;
        this.executor = executor;
    }

    public LiveData<List<RemoteDevice>> getAll() {
        MutableLiveData<List<RemoteDevice>> liveData = new MutableLiveData<>();
        executor.diskIO.execute(() -> fetchAllInto(liveData));
        return liveData;
    }

    private void fetchAllInto(MutableLiveData<List<RemoteDevice>> liveData) {
        // The list comes in the DAO's query order, which does not sort by order_index.
        liveData.postValue(dao.getAll());
    }

    public LiveData<Boolean> deleteById(String entryId) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        executor.diskIO.execute(() -> deleteByIdInto(entryId, liveData));
        return liveData;
    }

    private void deleteByIdInto(String entryId, MutableLiveData<Boolean> liveData) {
        // Completion is signalled with true, since the DAO's delete reports no count.
        dao.deleteById(entryId);
        liveData.postValue(true);
    }

    public LiveData<Boolean> insert(RemoteDevice device) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        executor.diskIO.execute(() -> insertInto(device, liveData));
        return liveData;
    }

    private void insertInto(RemoteDevice device, MutableLiveData<Boolean> liveData) {
        dao.insert(device);
        // Posted only after the insert transaction has ended without an exception.
        liveData.postValue(true);
    }

}
