/*
 * Holds one RemoteDeviceRepository for the whole process. Only the repository passed to the first
 * getInstance call is stored, and later arguments are ignored.
 */
package mao.filebrowses.db;

import mao.filebrowses.db.dao.RemoteDeviceRepository;

public class RemoteDeviceRepositoryHolder {
    public final RemoteDeviceRepository repository;
    private static volatile RemoteDeviceRepositoryHolder instance;

    private RemoteDeviceRepositoryHolder(RemoteDeviceRepository repository) {
        this.repository = repository;
    }

    /**
     * Double-checked locking on the class object; the inner null check covers a thread that built
     * the holder while this one waited.
     */
    public static RemoteDeviceRepositoryHolder getInstance(RemoteDeviceRepository repository) {
        if (instance == null) {
            synchronized (RemoteDeviceRepositoryHolder.class) {
                if (instance == null) {
                    instance = new RemoteDeviceRepositoryHolder(repository);
                }
            }
        }
        return instance;
    }
}
