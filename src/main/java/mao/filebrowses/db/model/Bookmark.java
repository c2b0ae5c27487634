/*
 * Mutable row holder for a bookmark: entryId identifies the row, path is the bookmarked location
 * and orderIndex sets its place in the sorted list. Both public constructors generate a random
 * UUID as the id. The VfsPath constructor takes the title from path.name, so its path must not be
 * null.
 */
package mao.filebrowses.db.model;

import java.util.UUID;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/**
 * Model for the bookmarks table.
 */
public final class Bookmark {

    public String entryId;

    public String title;

    public VfsPath path;

    public int orderIndex;

    public Bookmark() {
        this(UUID.randomUUID().toString(), "", FileEntryFactory.getRootPath(), 0);
    }

    public Bookmark(VfsPath path, int orderIndex) {
        this(UUID.randomUUID().toString(), path.name, path, orderIndex);
    }

    private Bookmark(String entryId, String title, VfsPath path, int orderIndex) {
        this.entryId = entryId;
        this.title = title;
        this.path = path;
        this.orderIndex = orderIndex;
    }

}
