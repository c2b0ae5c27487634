package mao.filebrowses.db;

import mao.filebrowses.db.dao.FileStateRepository;

/**
 * Singleton that holds the FileStateRepository passed on the first call.
 */
public class BookmarkDaoHolder {
    public final FileStateRepository dao;
    private static volatile BookmarkDaoHolder instance;

    private BookmarkDaoHolder(FileStateRepository dao) {
        this.dao = dao;
    }

    /**
     * Double-checked locking on a volatile field. Arguments passed on any later call are ignored.
     */
    public static BookmarkDaoHolder getInstance(FileStateRepository dao) {
        if (instance == null) {
            synchronized (BookmarkDaoHolder.class) {
                if (instance == null) {
                    instance = new BookmarkDaoHolder(dao);
                }
            }
        }
        return instance;
    }
}
