/*
 * Mutable row holder for a file page entry: homePage and currentPage are stored paths, display is
 * a flag and orderIndex a position. Every constructor assigns a random UUID id. The no-argument
 * constructor uses the root path as both home and current page, and displayName stays null,
 * display false and orderIndex 0 until they are set.
 */
package mao.filebrowses.db.model;

import java.util.UUID;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

/**
 * Model for the file_pages table.
 */
public final class FileState {

    public String entryId;

    public String displayName;

    public VfsPath homePage;

    public VfsPath currentPage;

    public boolean display;

    public int orderIndex;

    public FileState() {
        this(FileEntryFactory.getRootPath());
    }

    private FileState(VfsPath page) {
        this(UUID.randomUUID().toString(), page, page);
    }

    public FileState(VfsPath homePage, VfsPath currentPage) {
        this(UUID.randomUUID().toString(), homePage, currentPage);
    }

    private FileState(String entryId, VfsPath homePage, VfsPath currentPage) {
        this.entryId = entryId;
        this.homePage = homePage;
        this.currentPage = currentPage;
    }

}
