package mao.filebrowses.db.dao;

import java.util.List;

import mao.filebrowses.db.model.ExtensionMapping;

/**
 * Data access object for the associations table.
 */
public interface AssociationDao {
    /**
     * Returns null when no row matches the extension.
     */
    ExtensionMapping findByExtension(String extension);

    /**
     * An existing row with the same extension is replaced.
     */
    void insert(ExtensionMapping mapping);

    void insertAll(List<ExtensionMapping> mappings);

}
