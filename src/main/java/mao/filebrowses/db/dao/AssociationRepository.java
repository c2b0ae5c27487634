/*
 * Wraps AssociationDao so callers get results through LiveData. findByExtension passes the lookup
 * to executor.diskIO and returns a new MutableLiveData that later receives the row through
 * postValue. insert only schedules the write and reports nothing back.
 */
package mao.filebrowses.db.dao;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import mao.filebrowses.db.model.ExtensionMapping;
import app.util.AppExecutors;

/**
 * Stateless {@link LiveData} factory for extension mappings. Relies on {@link AppExecutors} and
 * {@link AssociationDao}.
 */
public final class AssociationRepository {

    private final AssociationDao dao;
    private final AppExecutors executor;

    public AssociationRepository(AssociationDao dao, AppExecutors executor) {
        this.dao = dao;
        this.executor = executor;
    }

    public LiveData<ExtensionMapping> findByExtension(String extension) {
        MutableLiveData<ExtensionMapping> liveData = new MutableLiveData<>();
        executor.diskIO.execute(() -> findByExtensionInto(extension, liveData));
        return liveData;
    }

    private void findByExtensionInto(String extension, MutableLiveData<ExtensionMapping> liveData) {
        // postValue hands the value to the main thread; null is posted when no mapping exists for
        // the extension.
        liveData.postValue(dao.findByExtension(extension));
    }

    public void insert(ExtensionMapping mapping) {
        executor.diskIO.execute(() -> insertInto(mapping));
    }

    private void insertInto(ExtensionMapping mapping) {
        dao.insert(mapping);
    }

}
