/*
 * Each call builds an AssociationRepository from the database's DAO and the given executors, but
 * the shared holder keeps only the first one built.
 */
package mao.filebrowses.db;

import app.util.AppExecutors;

import mao.filebrowses.db.dao.AssociationDao;
import mao.filebrowses.db.dao.AssociationRepository;

public final class RepositoryProvider {
    public static AssociationRepositoryHolder createRepository(AppDatabase db, AppExecutors executor) {
        AssociationDao dao = db.getAssociationDao();
        return AssociationRepositoryHolder.getInstance(new AssociationRepository(dao, executor));
    }
}
