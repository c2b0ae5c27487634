/*
 * Classifies files by name and resolves MIME types from their extensions. The public patterns test
 * the whole file name against a case-insensitive list of extensions, and getFileCategory tries
 * them in a fixed order, so a name that fits several patterns takes the first one. getMimeType
 * cuts the extension with getExtension, then getMimeTypeFromExtension asks the platform
 * MimeTypeMap and falls back to the class's own table for extensions the platform does not map.
 * The patterns and the table are built once when the class loads and are only read afterwards.
 */
package app.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class FileTypes {
    /**
     * The (?i) flag sits after the dot, so only the extension is case-insensitive, and "Photo.JPG"
     * matches the image pattern; z[0-9]+ also takes numbered parts such as "z01". Because .* may
     * be empty, a bare ".mp3" still matches a pattern even though getExtension returns "" for it.
     */
    public static final Pattern ARCHIVE_PATTERN = Pattern.compile("^.*\\.(?i)(zip|z[0-9]+|rar|tar|tgz|gz|bz2|7z|7z.[0-9]+)$");
    public static final Pattern AUDIO_PATTERN = Pattern.compile("^.*\\.(?i)(mp3|wma|wav|aac|ogg|m4a|flac|ra|rm|amr|mid)$");
    public static final Pattern VIDEO_PATTERN = Pattern.compile("^.*\\.(?i)(3gp|3gpp|mp4|avi|flv|mkv|m4v|rmvb|mpg|mpeg|wmv|mov|vob|ts|divx|asf|avchd|mts|m2ts|webm|wtv)$");
    public static final Pattern IMAGE_PATTERN = Pattern.compile("^.*\\.(?i)(jpg|jpeg|bmp|png|gif|tiff|arw|dng|raw|rw2|srw|webp)$");
    public static final Pattern SCRIPT_PATTERN = Pattern.compile("^.*\\.(?i)(sh|py|bat|awk|sed|bash|zsh|csh)$");
    /**
     * Shares "py" with SCRIPT_PATTERN; getFileCategory tests this pattern first, so a .py file
     * gets category 3, never 7.
     */
    public static final Pattern TEXT_PATTERN = Pattern.compile("^.*\\.(?i)(txt|log|cfg|ini|rc|prop|csv|conf|java|c|cc|cpp|cxx|js|py)$");
    public static final Pattern APK_PATTERN = Pattern.compile("^.*\\.(?i)(apk)$");
    /**
     * A narrower set than SCRIPT_PATTERN, used by isShellScript; "run.bat" is a script but not a
     * shell script.
     */
    public static final Pattern SHELL_PATTERN = Pattern.compile("^.*\\.(?i)(sh|bash|zsh)$");

    /**
     * Fallback table, read only after the platform MimeTypeMap returns null; lookups use the
     * lower-cased extension.
     */
    private static final HashMap<String, String> MIME_TYPE_MAP = new HashMap<String, String>(89);

    static {
        MIME_TYPE_MAP.put("asm", "text/x-asm");
        MIME_TYPE_MAP.put("json", "application/json");
        MIME_TYPE_MAP.put("js", "application/javascript");
        MIME_TYPE_MAP.put("def", "text/plain");
        MIME_TYPE_MAP.put("in", "text/plain");
        MIME_TYPE_MAP.put("list", "text/plain");
        MIME_TYPE_MAP.put("log", "text/plain");
        MIME_TYPE_MAP.put("pl", "text/plain");
        MIME_TYPE_MAP.put("prop", "text/plain");
        MIME_TYPE_MAP.put("properties", "text/plain");
        MIME_TYPE_MAP.put("rc", "text/plain");
        MIME_TYPE_MAP.put("ini", "text/plain");
        MIME_TYPE_MAP.put("md", "text/markdown");

        MIME_TYPE_MAP.put("epub", "application/epub+zip");
        MIME_TYPE_MAP.put("ibooks", "application/x-ibooks+zip");

        MIME_TYPE_MAP.put("ifb", "text/calendar");
        MIME_TYPE_MAP.put("eml", "message/rfc822");
        MIME_TYPE_MAP.put("msg", "application/vnd.ms-outlook");

        MIME_TYPE_MAP.put("ace", "application/x-ace-compressed");
        MIME_TYPE_MAP.put("bz", "application/x-bzip");
        MIME_TYPE_MAP.put("bz2", "application/x-bzip2");
        MIME_TYPE_MAP.put("cab", "application/vnd.ms-cab-compressed");
        MIME_TYPE_MAP.put("gz", "application/x-gzip");
        MIME_TYPE_MAP.put("lrf", "application/octet-stream");
        MIME_TYPE_MAP.put("jar", "application/java-archive");
        MIME_TYPE_MAP.put("xz", "application/x-xz");
        MIME_TYPE_MAP.put("Z", "application/x-compress");

        MIME_TYPE_MAP.put("bat", "application/x-bat");
        MIME_TYPE_MAP.put("ksh", "text/plain");
        MIME_TYPE_MAP.put("sh", "application/x-sh");
        MIME_TYPE_MAP.put("csh", "application/x-csh");

        MIME_TYPE_MAP.put("php", "text/x-php");
        MIME_TYPE_MAP.put("lisp", "text/x-script.lisp");

        MIME_TYPE_MAP.put("db", "application/octet-stream");
        MIME_TYPE_MAP.put("db3", "application/octet-stream");

        MIME_TYPE_MAP.put("otf", "application/x-font-otf");
        MIME_TYPE_MAP.put("ttf", "application/x-font-ttf");
        MIME_TYPE_MAP.put("psf", "application/x-font-linux-psf");

        MIME_TYPE_MAP.put("cgm", "image/cgm");
        MIME_TYPE_MAP.put("btif", "image/prs.btif");
        MIME_TYPE_MAP.put("dwg", "image/vnd.dwg");
        MIME_TYPE_MAP.put("dxf", "image/vnd.dxf");
        MIME_TYPE_MAP.put("fbs", "image/vnd.fastbidsheet");
        MIME_TYPE_MAP.put("fpx", "image/vnd.fpx");
        MIME_TYPE_MAP.put("fst", "image/vnd.fst");
        MIME_TYPE_MAP.put("mdi", "image/vnd.ms-mdi");
        MIME_TYPE_MAP.put("npx", "image/vnd.net-fpx");
        MIME_TYPE_MAP.put("xif", "image/vnd.xiff");
        MIME_TYPE_MAP.put("pct", "image/x-pict");
        MIME_TYPE_MAP.put("pic", "image/x-pict");

        MIME_TYPE_MAP.put("adp", "audio/adpcm");
        MIME_TYPE_MAP.put("au", "audio/basic");
        MIME_TYPE_MAP.put("snd", "audio/basic");
        MIME_TYPE_MAP.put("m2a", "audio/mpeg");
        MIME_TYPE_MAP.put("m3a", "audio/mpeg");
        MIME_TYPE_MAP.put("oga", "audio/ogg");
        MIME_TYPE_MAP.put("spx", "audio/ogg");
        MIME_TYPE_MAP.put("aac", "audio/x-aac");
        MIME_TYPE_MAP.put("mka", "audio/x-matroska");

        MIME_TYPE_MAP.put("jpgv", "video/jpeg");
        MIME_TYPE_MAP.put("jpgm", "video/jpm");
        MIME_TYPE_MAP.put("jpm", "video/jpm");
        MIME_TYPE_MAP.put("mj2", "video/mj2");
        MIME_TYPE_MAP.put("mjp2", "video/mj2");
        MIME_TYPE_MAP.put("mpa", "video/mpeg");
        MIME_TYPE_MAP.put("ogv", "video/ogg");
        MIME_TYPE_MAP.put("flv", "video/x-flv");
        MIME_TYPE_MAP.put("mkv", "video/x-matroska");
    }

    public static String getMimeType(String fileName) {
        String extension = getExtension(fileName);
        String mimeType = getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "*/*";
    }

    /**
     * Returns null for an empty or unknown extension; the argument must not be null, since isEmpty
     * is called on it.
     */
    public static String getMimeTypeFromExtension(String extension) {
        String type = null;
        if (!extension.isEmpty()) {
            // Both lookups use the lower-cased form, so "PNG" and "png" resolve alike.
            extension = extension.toLowerCase();
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            if (type == null) {
                type = MIME_TYPE_MAP.get(extension);
            }
        }
        return type;
    }

    // 1 apk, 2 image, 3 text, 4 audio, 5 video, 6 archive, 7 script, 0 other
    public static int getFileCategory(String fileName) {
        // The checks run in this order and the first match wins, which matters where patterns
        // share an extension, such as py in text and script; fileName must not be null, because
        // Pattern.matcher throws on null.
        if (isApk(fileName)) {
            return 1;
        }
        if (isImage(fileName)) {
            return 2;
        }
        if (AUDIO_PATTERN.matcher(fileName).matches()) {
            return 4;
        }
        if (VIDEO_PATTERN.matcher(fileName).matches()) {
            return 5;
        }
        if (TEXT_PATTERN.matcher(fileName).matches()) {
            return 3;
        }
        if (isArchive(fileName)) {
            return 6;
        }
        if (SCRIPT_PATTERN.matcher(fileName).matches()) {
            return 7;
        }
        return 0;
    }

    public static boolean isApk(final String fileName) {
        return APK_PATTERN.matcher(fileName).matches();
    }

    public static boolean isImage(String fileName) {
        return IMAGE_PATTERN.matcher(fileName).matches();
    }

    public static boolean isArchive(String fileName) {
        return ARCHIVE_PATTERN.matcher(fileName).matches();
    }

    public static boolean isShellScript(String fileName) {
        return SHELL_PATTERN.matcher(fileName).matches();
    }

    /**
     * Returns the lower-cased text after the last dot, so "a.tar.gz" gives "gz". A null name, a
     * name with no dot, or one whose only dot is at index 0, such as ".profile", gives ""; "file."
     * also gives "".
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dotIndex = fileName.lastIndexOf('.');
        return dotIndex > 0 ? fileName.substring(dotIndex + 1).toLowerCase() : "";
    }

}
