package mao.filebrowses.db;

import mao.filebrowses.db.dao.RemoteDeviceRepository;

/**
 * Singleton that holds the first RemoteDeviceRepository it is given.
 */
public class RemoteDeviceDaoHolder {
    public final RemoteDeviceRepository dao;
    private static volatile RemoteDeviceDaoHolder instance;

    private RemoteDeviceDaoHolder(RemoteDeviceRepository dao) {
        this.dao = dao;
    }

    /**
     * Double-checked locking on a volatile field. Only the first argument is kept, and every later
     * call returns that same holder.
     */
    public static RemoteDeviceDaoHolder getInstance(RemoteDeviceRepository dao) {
        if (instance == null) {
            synchronized (RemoteDeviceDaoHolder.class) {
                if (instance == null) {
                    instance = new RemoteDeviceDaoHolder(dao);
                }
            }
        }
        return instance;
    }
}
