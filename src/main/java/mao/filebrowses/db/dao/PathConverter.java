/*
 * Translates between a VfsPath and the string stored in path columns, mapping null to a default in
 * both directions: a null string gives the root path, and a null path gives "/".
 */
package mao.filebrowses.db.dao;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/**
 * Converts between a VfsPath and its string form.
 */
public final class PathConverter {

    public static VfsPath stringToPath(String str) {
        if (str == null) {
            return FileEntryFactory.getRootPath();
        }
        return FileEntryFactory.fromPath(str);
    }

    public static String pathToString(VfsPath path) {
        if (path == null) {
            return "/";
        }
        return path.buildPath();
    }

}
