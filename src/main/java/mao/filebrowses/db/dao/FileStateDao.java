package mao.filebrowses.db.dao;

import java.util.List;

import mao.filebrowses.db.model.FileState;

/**
 * Data access object for the file_pages table.
 */
public interface FileStateDao {
    /**
     * Rows come back in no set order; order_index is not used in the query.
     */
    List<FileState> getAll();

    void deleteById(String id);

    void insert(FileState page);

    void insertAll(List<FileState> pages);

}
