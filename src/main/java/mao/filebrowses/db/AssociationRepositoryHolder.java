/*
 * Keeps one AssociationRepository for the whole process. The first getInstance call wraps its
 * argument, and later calls return that same holder and ignore what they pass.
 */
package mao.filebrowses.db;

import mao.filebrowses.db.dao.AssociationRepository;

public class AssociationRepositoryHolder {
    public final AssociationRepository source;
    private static volatile AssociationRepositoryHolder instance;

    private AssociationRepositoryHolder(AssociationRepository source) {
        this.source = source;
    }

    /**
     * Double-checked locking on the class object. The volatile field makes the built holder
     * visible to threads that skip the lock.
     */
    public static AssociationRepositoryHolder getInstance(AssociationRepository source) {
        if (instance == null) {
            synchronized (AssociationRepositoryHolder.class) {
                if (instance == null) {
                    instance = new AssociationRepositoryHolder(source);
                }
            }
        }
        return instance;
    }
}
