package mao.filebrowses.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Executor;

import org.tallafen.path.VfsPath;

/**
 * Async file operations with LiveData results.
 */
public final class FileTasks {

    /**
     * Result of a file operation.
     */
    public static final class CreateFileResult {
        /**
         * Only the three constants below are used: 0 success, 1 not found, 2 error.
         */
        private final int status;

        public final Exception error;
        /**
         * Set to the resulting path only on success; it is null for the other outcomes.
         */
        public Object data;

        CreateFileResult(int status) {
            this.status = status;
            this.error = null;
        }

        /**
         * A result built from an exception always has status 2. Status 2 can also come with a null
         * error, when creation returns false.
         */
        CreateFileResult(Exception error) {
            this.status = ERROR;
            this.error = error;
        }

        public boolean isSuccess() {
            return status == SUCCESS;
        }

        public boolean targetExists() {
            return status == EXISTS;
        }

        public boolean isError() {
            return status == ERROR;
        }

        /**
         * Status 1 means the target already exists, or that renameTo returned false.
         */
        private static final int SUCCESS = 0;
        private static final int EXISTS = 1;
        private static final int ERROR = 2;
    }

    /**
     * Renames file to newName inside the same parent directory on the executor; the result is
     * posted once, with status 1 (EXISTS) when renameTo returns false.
     */
    public static LiveData<CreateFileResult> rename(Executor executor, VfsPath file,
                                                      String newName) {
        // The LiveData is returned before the task runs and holds null until the executor posts
        // its single value with postValue.
        MutableLiveData<CreateFileResult> result = new MutableLiveData<>();
        executor.execute(() -> renameFile(file, newName, result));
        return result;
    }

    /**
     * Creates a directory or an empty file named name under parent; an existing target yields status
     * 1 and nothing is created.
     */
    public static LiveData<CreateFileResult> create(boolean isDir,
                                                               Executor executor,
                                                               VfsPath parent,
                                                               String name) {
        MutableLiveData<CreateFileResult> result = new MutableLiveData<>();
        executor.execute(() -> createFile(parent, name, result, isDir));
        return result;
    }

    private static void renameFile(VfsPath file, String newName,
                                     MutableLiveData<CreateFileResult> result) {
        try {
            // A root path has no parent, so this throws and the failure comes back as an error
            // result rather than a crash.
            VfsPath target = file.parent.resolve(newName);
            if (file.renameTo(target)) {
                CreateFileResult res = new CreateFileResult(CreateFileResult.SUCCESS);
                res.data = target;
                result.postValue(res);
            } else {
                result.postValue(new CreateFileResult(CreateFileResult.EXISTS));
            }
        } catch (Exception e) {
            result.postValue(new CreateFileResult(e));
        }
    }

    private static void createFile(VfsPath parent, String name,
                                              MutableLiveData<CreateFileResult> result,
                                              boolean isDir) {
        try {
            VfsPath target = parent.resolve(name);
            // Any existing entry at the name counts as EXISTS, even a file when a directory was
            // asked for, or the other way round.
            if (target.exists()) {
                result.postValue(new CreateFileResult(CreateFileResult.EXISTS));
            } else {
                boolean created;
                if (isDir) {
                    // A false return of makeDirectory or createFile is posted as an error (status
                    // 2, with no exception), so only a made target is reported.
                    created = target.makeDirectory();
                } else {
                    created = target.createFile();
                }
                if (!created) {
                    result.postValue(new CreateFileResult(CreateFileResult.ERROR));
                    return;
                }
                CreateFileResult res = new CreateFileResult(CreateFileResult.SUCCESS);
                res.data = target;
                result.postValue(res);
            }
        } catch (Exception e) {
            // Every exception, including one from resolve, becomes an error result, so nothing is
            // thrown on the executor thread.
            result.postValue(new CreateFileResult(e));
        }
    }
}
