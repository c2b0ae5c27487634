/*
 * Holds one FileStateRepository for the whole process. The first getInstance call fixes which
 * repository is kept, and later arguments are ignored.
 */
package mao.filebrowses.db;

import mao.filebrowses.db.dao.FileStateRepository;

public class FileStateRepositoryHolder {
    public final FileStateRepository repository;
    private static volatile FileStateRepositoryHolder instance;

    private FileStateRepositoryHolder(FileStateRepository repository) {
        this.repository = repository;
    }

    /**
     * Double-checked locking on the class object, with a volatile field so that unlocked reads see
     * the finished holder.
     */
    public static FileStateRepositoryHolder getInstance(FileStateRepository repository) {
        if (instance == null) {
            synchronized (FileStateRepositoryHolder.class) {
                if (instance == null) {
                    instance = new FileStateRepositoryHolder(repository);
                }
            }
        }
        return instance;
    }
}
