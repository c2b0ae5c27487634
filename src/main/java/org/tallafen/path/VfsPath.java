/*
 * Represents a virtual file-system location as an immutable chain of names linked from leaf to
 * root, with equality, hashing, path text and relative paths worked out from that chain alone.
 * Every file operation first asks FileEntryFactory for a binding of this entry and then calls the
 * bound provider with the binding's root and this entry, so no file state is kept here. resolve
 * and list create new child entries. Both Parcel and Java serialization carry the name and the
 * parent chain; on a Parcel read the hash is recomputed from them.
 */
package org.tallafen.path;

import android.os.Parcel;
import android.os.Parcelable;

import bridetro.system.StructStat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.a.a.storage.FileSystem;
import org.tallafen.path.util.PathSplitter;

public final class VfsPath implements Parcelable, Serializable {

    public final String name;
    /**
     * Null only for a root entry; following parent links from any entry ends at its root, which
     * buildPath, pathChain, startsWith and appendPath all rely on.
     */
    public final VfsPath parent;

    /**
     * Text from buildPath, filled on first use; it is transient, so a deserialized entry rebuilds
     * it.
     */
    private transient String cachedPath;

    /**
     * Computed once from the parent's hash and this name, so hashing never walks the chain; for
     * example, root "a" gives 1*31+97 = 128 and its child "b" gives 128*31+98 = 4066.
     */
    private final int hash;

    /**
     * The name must be non-null because its hashCode is taken here; the parent already holds its
     * final hash because it was built first.
     */
    VfsPath(String name, VfsPath parent) {
        this.name = name;
        this.parent = parent;
        this.hash = (parent == null ? 1 : parent.hashCode()) * 31 + name.hashCode();
    }




    /**
     * Like the other file operations below, this binds the entry to its provider on each call and
     * passes the binding's root along with this entry, so the answer comes from whichever provider
     * is bound at call time.
     */
    public final long getLength() {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.getSize(binding.root, this);
    }

    @Override
    public final int describeContents() {
            return 0;
        }

    public final String getName() {
        return name;
    }

    public final String getPath() {
        return buildPath();
    }

    public final boolean isDirectory() {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.isDirectory(binding.root, this);
    }

    public final boolean isFile() {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.isFile(binding.root, this);
    }

    public final boolean commit() {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.commit(binding.root, this);
    }

    public final long getLastModified() {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.getModified(binding.root, this);
    }


    public final VfsPath getParent() {
        return parent;
    }

    public final boolean exists() {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.exists(binding.root, this);
    }

    public final boolean createFile() throws IOException {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.createFile(binding.root, this);
    }

    public final boolean delete() {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.delete(binding.root, this);
    }


    /**
     * Answered by the bound provider as a whole; neither the root nor this entry is passed.
     */
    public final boolean isRemote() {
        return FileEntryFactory.bind(this).provider.isRemote();
    }

    public final boolean isReadOnly() {
        return FileEntryFactory.bind(this).provider.isReadOnly();
    }


    public final boolean hasUnsavedChanges() {
        return FileEntryFactory.bind(this).provider.hasUnsavedChanges();
    }

    public final File toRealFile() throws IOException {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.getLocalFile(binding.root, this);
    }

    /**
     * Walks each segment from the splitter: a parent-directory segment climbs one level but is
     * dropped at the root, a current-directory segment is skipped, and any other segment becomes a
     * new child; for example, from y under x, "../z" climbs to x and returns a new child z.
     */
    public final VfsPath resolve(String name) {
        // A null argument is rejected here, before it can reach the splitter.
        if (name == null) throw Errors.INSTANCE.nullArgument("path");
        VfsPath entry = this;
        for (String e : PathSplitter.split(name)) {
            if (PathSplitter.isParentDir(e)) {
                VfsPath parent = entry.parent;
                if (parent == null) continue;
                entry = parent;
            } else if (!PathSplitter.isCurrentDir(e)) {
                entry = new VfsPath(e, entry);
            }
        }
        return entry;
    }

    public final boolean renameTo(VfsPath dest) throws IOException {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.rename(binding.root, this, dest);
    }

    public final String getLinkTarget() {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.getLinkTarget(binding.root, this);
    }

    public final StructStat getStat() {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.getStat(binding.root, this);
    }

    public final List<VfsPath> list() {
        // When this entry is not a directory, an empty list is returned without asking the
        // provider for names.
        if (!isDirectory()) return Collections.emptyList();

        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        // Child names known to FileEntryFactory apart from the provider's listing; they are merged
        // with the provider's names below.
        Set<String> mountNames = FileEntryFactory.childNames(this);
        List<String> names = binding.provider.list(binding.root, this);
        // Sized for the case where the two name sets share no names.
        List<VfsPath> entries = new ArrayList<>(names.size() + mountNames.size());
        for (String name : names) {
            entries.add(new VfsPath(name, this));
            // Removing each listed name keeps a name found in both sets from being added twice;
            // provider names a, b and factory names b, c give a, b, c.
            mountNames.remove(name);
        }
        for(String name: mountNames) {
            entries.add(new VfsPath(name, this));
        }
        return entries;
    }

    /**
     * Joins the names from the root down to this entry, caching the result.
     * No separator is put after the root entry's name.
     */
    public final String buildPath() {
        // An empty cached string counts as unset, so an empty result is rebuilt on every call.
        if (cachedPath == null || cachedPath.isEmpty()) {
            // Index 0 holds this entry, so the loop below runs from the root downward.
            VfsPath[] chain = pathChain(0);
            StringBuilder sb = new StringBuilder(chain.length * 30 + 50);
            for (int i = chain.length - 1; i >= 0; --i) {
                VfsPath entry = chain[i];
                VfsPath parent = entry.parent;

                // A separator goes only before entries at depth two or more; names r, a, b traced
                // from the root down give "r", then "ra", then "ra/b".
                if (parent != null && parent.parent != null) {
                        sb.append('/');
                }
                sb.append(entry.name);
            }
            cachedPath = sb.toString();
        }
        return cachedPath;
    }




    public final InputStream openRawStream() throws IOException {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.openStream(binding.root, this);
    }

    public final OutputStream openOutputStream() throws IOException {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.openOutput(binding.root, this);
    }

    public final InputStream openInputStream() throws IOException {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.openInput(binding.root, this);
    }

    public final Object getArchiveOptions() {
        return FileEntryFactory.bind(this).provider.getArchiveOptions();
    }


    public final FileSystem getProvider() {
        return FileEntryFactory.bind(this).provider;
    }
    public final FileEntryFactory.ProviderBinding getBinding() {
        return FileEntryFactory.bind(this);
    }

    public final File toFile() throws IOException {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.getWritableFile(binding.root, this);
    }


    /**
     * Chain of entries with this entry at index 0 and the root entry at the last index.
     */
    private VfsPath[] pathChain(int depth) {
        // Recursion passes the depth upward and only the root allocates, sizing the array to
        // depth+1; for b under a under r, b calls a with 1, a calls r with 2, r makes an array of
        // 3, and each level fills its own slot on return.
        VfsPath[] chain = parent == null ? new VfsPath[depth+1] : parent.pathChain(depth+1);
        chain[depth] = this;
        return chain;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality is isSamePath, so entries built separately from the same name chain compare
        // equal and also carry the same constructor-computed hash.
        return obj instanceof VfsPath && isSamePath((VfsPath) obj);
    }

    /**
     * Build relative path <code>"to0/to1"</code> below <code>from</code>. Non-absolute path: no "/" prefix.
     * <code>from</code> must be an ancestor of this entry, otherwise an error is thrown.
     */
    public final String relativePathFrom(VfsPath from) {
        // Trace for from=r and this=b under a under r: b recurses into a, whose parent is r, so a
        // appends only "a"; b then adds "/" and "b", giving "a/b".
        StringBuilder sb = new StringBuilder(160);
        appendPath(from, sb);
        return sb.toString();
    }

    public final boolean makeDirectory() {
        FileEntryFactory.ProviderBinding binding = FileEntryFactory.bind(this);
        return binding.provider.makeDirectory(binding.root, this);
    }



    /**
     * Return true if this entry starts with <code>path</code>.
     */
    public final boolean startsWith(VfsPath path) {
        // Checks this entry first and then each ancestor, so an entry starts with itself and with
        // its root.
        for (VfsPath e = this; e != null; e = e.parent) {
            if (e.isSamePath(path)) {
                return true;
            }
        }
        return false;
    }



    @Override
    public final String toString() {
        // Wraps the built path in double quotes, so "ra/b" prints with its quotes around it.
        return '"' + getPath() + '"';
    }

    private void appendPath(VfsPath from, StringBuilder output) {
        // Reaching a root before meeting from means from is not an ancestor; this check runs
        // first, so a root entry throws even when from is that same root.
        if (this.parent == null) {
            throw Errors.INSTANCE.noParent(from);
        } else if (isSamePath(from)) {
            return;
        }
        // When the parent is from, this entry is the first component and gets no leading
        // separator.
        if (!parent.isSamePath(from)) {
            this.parent.appendPath(from, output);
            output.append('/');
        }
        output.append(this.name);
    }

    public final boolean isSamePath(VfsPath otherEntry) {
        // Quick exits come first (identity, null, then the stored hash) before names are compared
        // and the parents checked recursively.
        if (otherEntry == this) return true;
        if (otherEntry == null) return false;
        if (hash != otherEntry.hash) return false;
        if (!name.equals(otherEntry.name)) return false;
        VfsPath otherParent = otherEntry.parent;
        // The final (otherParent == null) term also reports a match when only the other entry has
        // run out of parents, once this entry's names matched so far.
        return parent == otherParent || (parent != null && parent.isSamePath(otherParent)) || (otherParent == null);
    }

    @Override
    public final int hashCode() {
        return hash;
    }




    public static final Creator<VfsPath> CREATOR = new Creator<VfsPath>() {
        @Override
        public VfsPath createFromParcel(Parcel source) {
            return new VfsPath(source);
        }

        @Override
        public VfsPath[] newArray(int size) {
            return new VfsPath[size];
        }
    };

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The name is written before the parent to match the read order in the Parcel constructor;
        // the parent chain is written recursively through writeParcelable.
        dest.writeString(this.name);
        dest.writeParcelable(this.parent, flags);
    }

    protected VfsPath(Parcel in) {
        this.name = in.readString();
        this.parent = in.readParcelable(VfsPath.class.getClassLoader());
        // Uses the same formula as the other constructor, so an entry read back hashes and
        // compares like the one that was written.
        this.hash = (this.parent == null ? 1 : this.parent.hashCode()) * 31 + name.hashCode();
    }
}
