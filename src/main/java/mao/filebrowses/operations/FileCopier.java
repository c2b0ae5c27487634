/*
 * Copies, deletes and measures trees of VfsPath entries. copyAll first walks every source with
 * collectItems into a per-source Stats whose item list is in pre-order, so each directory comes
 * before its contents, and keeps a running total across all sources. It then replays each list,
 * writing every item under targetDir through the entry's provider or, when that returns false, by
 * making the directory or streaming bytes through one shared 64 KiB buffer. The ItemCallback is
 * polled for cancellation between items and between chunks, asked before an existing target is
 * overwritten, and told of progress. countFiles and scanTree walk a tree only to count it, and
 * delete removes one recursively.
 */
package mao.filebrowses.operations;

import app.util.HashUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;
import org.tallafen.path.util.PathSplitter;

/*
 * 文件复制功能管理器
 */
public final class FileCopier {

    // 复制所有文件,返回成功复制的源路径到目标路径的映射
    public static Map<VfsPath, VfsPath> copyAll(Collection<VfsPath> sourceList, VfsPath targetDir,
                                                ItemCallback callback) {
        // Keyed by source and a HashMap, so the copy phase visits sources in hash order, not in
        // the order of sourceList; a source listed twice is walked twice, adding to the totals
        // twice, but copied once because the second put replaces the first.
        Map<VfsPath, Stats> sourceStatsMap = new HashMap<>();
        // Only its counters are used, so it gets no item list; collectItems adds items to
        // treeStats alone, never to this one.
        Stats totalTreeStats = new Stats(null);

        for (VfsPath source : sourceList) {
            Stats treeStats = new Stats(new ArrayList<>());
            collectItems(source, treeStats, totalTreeStats, callback);
            sourceStatsMap.put(source, treeStats);
        }

        Map<VfsPath, VfsPath> resultMap = new HashMap<>();

        // Counts every item, directories included, across all sources, so the first item handed to
        // a callback gets index 1.
        int totalFileCounter = 0;
        // 64 * 1024 = 65536 bytes, allocated once per copyAll call and reused by every copyStream
        // call in it.
        byte[] buffer = new byte[64 * 1024];

        for (Map.Entry<VfsPath, Stats> entry : sourceStatsMap.entrySet()) {

            if (callback != null && callback.isCancelled()) break;

            VfsPath source = entry.getKey();
            VfsPath targetBase = targetDir.resolve(source.name);

            // True when the computed target is the source itself, as when targetDir is the
            // source's own parent; the target is then passed through HashUtils.uniquePath instead
            // of reusing the source's path.
            if (source.isSamePath(targetBase)) {
                targetBase = HashUtils.uniquePath(targetBase);
            }

            Stats treeStats = entry.getValue();
            boolean foundError = false;

            // The list is in pre-order, so a directory is handled before anything placed inside
            // it.
            for (VfsPath sourceChild : treeStats.items) {

                if (callback != null && callback.isCancelled()) {
                    foundError = true;
                    break;
                }

                totalFileCounter++;

                String sourceRel = sourceChild.relativePathFrom(source);
                VfsPath toFile = resolveTarget(targetBase, sourceRel);
                // With a null callback an existing target is overwritten without asking; skipping
                // happens only when shouldOverwrite returns false, and keeps the source out of the
                // result, so a move does not delete what it did not copy.
                if (toFile.exists() && callback != null) {
                    if (!callback.shouldOverwrite(toFile)) { // 已存在
                        foundError = true;
                        continue;
                    }
                }

                // The provider's own copy is tried first; when it returns false the fallback below
                // does the work.
                FileEntryFactory.ProviderBinding sourceBinding = FileEntryFactory.bind(sourceChild);

                boolean isCopied = sourceBinding.provider.copy(sourceBinding.root, sourceChild, toFile);
                if (!isCopied) {

                    if (sourceChild.isDirectory()) {
                        isCopied = toFile.makeDirectory();
                    } else {
                        // A cancel during streaming makes copyStream return false, so this item is
                        // not committed and its source stays out of the result.
                        isCopied = copyStream(sourceChild, toFile, buffer, totalFileCounter, callback);
                    }

                } else {
                    // A provider copy reports progress once with the item's full length, whereas
                    // copyStream reports it once per chunk.
                    if (callback != null) {
                        callback.onFile(toFile, totalFileCounter, sourceChild.getLength());
                    }
                }

                if (isCopied) {
                    // A failed item only sets foundError; the loop goes on with the next item, so
                    // one failure does not stop the rest of this source.
                    toFile.commit();
                } else {
                    foundError = true;
                }
            }

            // A source appears in the result only if every item under it copied; a skipped
            // existing item counts as not copied, and so does a cancel that breaks out of the
            // inner loop, so a move does not delete the items left uncopied.
            if (!foundError) {
                resultMap.put(source, targetBase);
            }
        }

        return resultMap;
    }

    /**
     * Returns relativePath resolved under targetBase, creating missing intermediate directories
     * first. If the direct target's parent already exists it is returned at once; otherwise it
     * walks the components from PathSplitter.split and makes a directory for each one but the
     * last, e.g. components a, b, c.txt create targetBase/a and targetBase/a/b and return
     * targetBase/a/b/c.txt.
     */
    private static VfsPath resolveTarget(VfsPath targetBase, String relativePath) {
        VfsPath target = targetBase.resolve(relativePath);
        if (target.parent.exists()) return target;

        List<String> paths = PathSplitter.split(relativePath);

        Iterator<String> iterator = paths.iterator();
        VfsPath child = targetBase;

        while (iterator.hasNext()) {

            String name = iterator.next();
            child = child.resolve(name);

            if (iterator.hasNext()) { // 创建中间目录
                child.makeDirectory();
            }
        }

        return child;
    }


    /**
     * A file is deleted only by the final call; a directory is first tried as a whole, and only if
     * that delete fails are its children removed recursively before the final call.
     */
    public static void delete(VfsPath path) {

        if (path.isDirectory() && !path.delete()) {

            for (VfsPath child : path.list()) {
                delete(child);
            }
        }

        path.delete();
    }


    // 统计文件数,文件夹数和大小
    public static void countFiles(VfsPath path, Stats result, ProgressCallback callback) {

        // Adds the tree at path to whatever result already holds: each directory, this one
        // included, adds 1 to dirCount, and each other entry adds 1 to fileCount and its length to
        // totalSize. Progress is reported after a node and its children, e.g. a folder with two
        // files reports (1,1,..), (1,2,..), then (1,2,..) again for the folder. A cancel stops new
        // nodes, but counts gathered so far stay in result.
        if (callback != null && callback.isCancelled()) return;

        if (path.isDirectory()) { // 文件夹
            result.dirCount++;

            for (VfsPath file : path.list()) {
                countFiles(file, result, callback);
            }
        } else {
            result.fileCount++;
            result.totalSize += path.getLength();
        }
        if (callback != null) {
            callback.onProgress(result.dirCount, result.fileCount, result.totalSize);
        }
    }

    // 获取所有需要复制的文件
    private static void collectItems(
            VfsPath root,
            Stats treeStats,
            Stats totalTreeStats,
            ItemCallback callback) {

        // Adds root and everything below it to treeStats.items in pre-order and counts them in
        // both Stats; any entry that is not a file is counted and listed as a directory. onItem
        // fires after a node's children, with the running totals across all sources walked so far.
        if (callback != null && callback.isCancelled()) return;

        if (root.isFile()) {
            long len = root.getLength();
            treeStats.fileCount++;
            treeStats.totalSize += len;
            treeStats.items.add(root);

            totalTreeStats.fileCount++;
            totalTreeStats.totalSize += len;
        } else {
            treeStats.dirCount++;
            treeStats.items.add(root);

            totalTreeStats.dirCount++;

            for (VfsPath child : root.list()) {
                collectItems(child, treeStats, totalTreeStats, callback);
            }
        }
        if (callback != null) {
            callback.onItem(root, totalTreeStats.fileCount, totalTreeStats.dirCount, totalTreeStats.totalSize);
        }
    }

    /**
     * Counts the tree at path into both Stats, but unlike collectItems adds items in post-order,
     * children before their directory, and does not descend into a directory whose link target is
     * non-empty, though that directory is still counted and added. A cancel breaks out of the
     * child loop, yet the current node is still counted and added; it only suppresses onProgress.
     * treeStats.items must be non-null.
     */
    public static void scanTree(VfsPath path, Stats treeStats, Stats totalTreeStats, ScanCallback callback) {
        boolean isDir = path.isDirectory();

        if (isDir) {
            final String linkTarget = path.getLinkTarget();
            if (linkTarget == null || "".equals(linkTarget)) {

                for (VfsPath child : path.list()) {
                    if (callback != null && callback.isCancelled()) break;
                    scanTree(child, treeStats, totalTreeStats, callback);
                }
            }
        }

        if (isDir) {
            treeStats.dirCount++;
            totalTreeStats.dirCount++;
        } else {
            long len = path.getLength();
            treeStats.fileCount++;
            treeStats.totalSize += len;

            totalTreeStats.fileCount++;
            totalTreeStats.totalSize += len;
        }
        treeStats.items.add(path);

        if (callback != null) {
            if (callback.isCancelled()) return;
        }
        if (callback != null) {
            callback.onProgress(totalTreeStats.fileCount, totalTreeStats.dirCount, totalTreeStats.totalSize);
        }
    }

    @SneakyThrows
    private static boolean copyStream(
            VfsPath src,
            VfsPath dest,
            byte[] buffer,
            int fileIndex,
            ItemCallback callback) {

        try (InputStream in = src.openInputStream();
             OutputStream out = dest.openOutputStream()) {

            int bytesRead;
            while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {

                out.write(buffer, 0, bytesRead);

                if (callback != null) {
                    callback.onFile(src, fileIndex, bytesRead);
                }

                if (callback != null && callback.isCancelled())
                    return false;
            }

            return true;
        }
    }

    /**
     * Used by copyAll: onItem during collection, onFile for progress, shouldOverwrite only for
     * targets that already exist, and isCancelled between items and chunks.
     */
    public interface ItemCallback {
        void onItem(VfsPath path, int fileCount, int dirCount, long totalSize);

        void onFile(VfsPath path, int fileIndex, long size);

        boolean shouldOverwrite(VfsPath file);

        boolean isCancelled();
    }

    /**
     * Mutable counters filled in place by the walkers. items is null for a totals-only instance,
     * so only an instance with a list may be passed where items are added, as treeStats of
     * collectItems or scanTree.
     */
    public static final class Stats {
        public final List<VfsPath> items;
        /**
         * Sum of the lengths of non-directory entries; package-private, unlike the counts.
         */
        long totalSize;
        public int fileCount;
        public int dirCount;

        public Stats(List<VfsPath> items) {
            this.items = items;
        }
    }

    /**
     * onProgress takes dirCount first, unlike ScanCallback, which takes fileCount first.
     */
    public interface ProgressCallback {
        void onProgress(int dirCount, int fileCount, long totalSize);

        boolean isCancelled();
    }

    /**
     * scanTree calls only isCancelled and onProgress.
     */
    public interface ScanCallback {
        void onProgress(int fileCount, int dirCount, long totalSize);

        void onEntry(VfsPath entry, int index);

        boolean isCancelled();

        boolean onCount(int fileCount, int dirCount);
    }
}
