package mao.filebrowses.db;

import mao.filebrowses.db.dao.RemoteDeviceRepository;

/**
 * Singleton that holds the first RemoteDeviceRepository it is given.
 */
public class RemoteDeviceRepositoryHolder {
    public final RemoteDeviceRepository dao;
    private static volatile RemoteDeviceRepositoryHolder instance;

    private RemoteDeviceRepositoryHolder(RemoteDeviceRepository dao) {
        this.dao = dao;
    }

    /**
     * Double-checked locking on a volatile field. Only the first argument is kept, and every later
     * call returns that same holder.
     */
    public static RemoteDeviceRepositoryHolder getInstance(RemoteDeviceRepository dao) {
        if (instance == null) {
            synchronized (RemoteDeviceRepositoryHolder.class) {
                if (instance == null) {
                    instance = new RemoteDeviceRepositoryHolder(dao);
                }
            }
        }
        return instance;
    }
}
