/*
 * Holds one BookmarkRepository for the whole process. Only the argument of the first getInstance
 * call is kept, and arguments passed to later calls are ignored.
 */
package mao.filebrowses.db;

import androidx.lifecycle.LiveData;

import mao.filebrowses.db.dao.BookmarkRepository;
import mao.filebrowses.db.model.Bookmark;

public class BookmarkRepositoryHolder {
    public final BookmarkRepository repository;
    private static volatile BookmarkRepositoryHolder instance;

    private BookmarkRepositoryHolder(BookmarkRepository repository) {
        this.repository = repository;
    }

    /**
     * Double-checked locking on the class object; the second null check stops two racing threads
     * from each building a holder.
     */
    public static BookmarkRepositoryHolder getInstance(BookmarkRepository repository) {
        if (instance == null) {
            synchronized (BookmarkRepositoryHolder.class) {
                if (instance == null) {
                    instance = new BookmarkRepositoryHolder(repository);
                }
            }
        }
        return instance;
    }

    /**
     * Passes the bookmark straight to the repository and returns its LiveData unchanged.
     */
    public final LiveData<Boolean> insertBookmark(Bookmark bookmark) {
        return repository.insert(bookmark);
    }
}
