package mao.filebrowses.db;

import mao.filebrowses.db.dao.AssociationRepository;

/**
 * Singleton that holds the first AssociationRepository it is given.
 */
public class RepositoryHolder {
    public final AssociationRepository source;
    private static volatile RepositoryHolder instance;

    private RepositoryHolder(AssociationRepository source) {
        this.source = source;
    }

    /**
     * Only the first call's argument is stored. All later calls return that same holder, whatever
     * they pass in.
     */
    public static RepositoryHolder getInstance(AssociationRepository source) {
        if (instance == null) {
            synchronized (RepositoryHolder.class) {
                if (instance == null) {
                    instance = new RepositoryHolder(source);
                }
            }
        }
        return instance;
    }
}
