package mao.filebrowses.settings;

import java.util.Comparator;

import mao.filebrowses.ui.BaseApp;
import mao.util.FileComparators;

import org.tallafen.path.VfsPath;

/**
 * User settings with cached live values.
 */
public final class AppSettings {

    /**
     * Value of the "last_path" setting.
     */
    public static volatile boolean lastPath;

    /**
     * Show hidden files.
     */
    public static volatile boolean showHiddenFile;

    /**
     * Value of the "thumbnails_from_network" setting.
     */
    public static volatile boolean thumbnailsFromNetwork;

    /**
     * Load icons from APK files.
     */
    public static volatile boolean loadApkIcon;

    /**
     * Root access enabled.
     */
    public static boolean enableRoot;

    // ---- Internal cached state ----
    private static Comparator<VfsPath> sortComparator;

    /**
     * Reads an integer setting.
     */
    public static int readInt(String key, int defaultVal) {
        // Every read goes through BaseApp's preferences, so this must not be called before the
        // application instance exists.
        return BaseApp.getInstance().getPreferences().getInt(key, defaultVal);
    }

    /**
     * Get the file sort comparator, creating the default one if needed.
     */
    public static Comparator<VfsPath> getSortComparator() {
        // The comparator is built lazily with sort type 0 until a "file_sort_type" change replaces
        // it; the check-then-set is not synchronized and the field is not volatile.
        if (sortComparator == null) {
            sortComparator = FileComparators.forSortType(0);
        }
        return sortComparator;
    }

    /**
     * Refreshes the cached value for a specific key.
     */
    public static void onPreferenceChanged(String key) {
        // Unknown keys fall through with no effect, so a new cached setting needs its own case
        // here; a null key throws from the switch.
        switch (key) {
            case "file_sort_type":
                int sortType = readInt("file_sort_type", 0);
                sortComparator = FileComparators.forSortType(sortType);
                break;
            case "show_hidden_file":
                showHiddenFile = readBoolean("show_hidden_file", false);
                break;
            case "thumbnails_from_network":
                thumbnailsFromNetwork = readBoolean("thumbnails_from_network", false);
                break;
            case "load_apk_icon":
                loadApkIcon = readBoolean("load_apk_icon", false);
                break;
            case "enable_root":
                enableRoot = readBoolean("enable_root", false);
                break;
            case "last_path":
                // This is the only setting whose default is true, so an unset "last_path" reads as
                // enabled.
                lastPath = readBoolean("last_path", true);
                break;
        }
    }

    private static boolean readBoolean(String key, boolean defaultVal) {
        return BaseApp.getInstance().getPreferences().getBoolean(key, defaultVal);
    }
}
