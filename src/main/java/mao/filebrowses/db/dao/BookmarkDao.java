package mao.filebrowses.db.dao;

import java.util.List;

import mao.filebrowses.db.model.Bookmark;

/**
 * Data access object for the bookmarks table.
 */
public interface BookmarkDao {
    /**
     * Rows come back sorted by order_index, lowest first.
     */
    List<Bookmark> getAll();

    int deleteById(String id);

    /**
     * Inserting an existing entry id replaces that row.
     */
    void insert(Bookmark bookmark);

    void insertAll(List<Bookmark> bookmarks);

}
