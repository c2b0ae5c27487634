package mao.archive.fs;

import android.text.TextUtils;

abstract public class FileEntry {

    public String path;
    public String target;

    public boolean readable;
    public boolean writable;

    LinkResolver resolver;

    public FileEntry(String path, boolean readable) {
        this.path = path;
        this.target = null;
        this.readable = readable;
        this.writable = false;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public final boolean isUnresolvedLink() {
        return TextUtils.isEmpty(target) && resolver != null;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
