package mao.filebrowses.db.dao;

import java.util.List;

import mao.filebrowses.db.model.RemoteDevice;

/**
 * Data access object for the remote_devices table.
 */
public interface RemoteDeviceDao {
    List<RemoteDevice> getAll();

    void deleteById(String id);

    /**
     * An existing row with the same entry id is replaced.
     */
    void insert(RemoteDevice device);

}
