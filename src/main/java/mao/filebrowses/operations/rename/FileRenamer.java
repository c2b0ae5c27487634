/*
 * Builds new file names from a pattern whose tokens are replaced with per-file values, then pairs
 * each file with a target path in its own directory. A static initializer registers the token
 * formatters and compiles one alternation regex from their tokens in registration order.
 * renameAsync hands the work to a background executor, where computeInto calls buildNames, which
 * resets the shared counter and runs applyTokens on each file, and then posts the map of file to
 * target to the returned LiveData. The counter is static, so runs that overlap draw from the same
 * number sequence.
 */
package mao.filebrowses.operations.rename;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mao.common.filename.FileNameUtils;
import mao.filebrowses.R;
import mao.filebrowses.ui.BaseApp;
import app.util.HashUtils;
import app.util.IconLoader;
import mao.util.FormatUtils;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

public final class FileRenamer {

    /**
     * applyTokens checks a found token against each entry in this order and uses the first whose
     * token matches; an entry added after class initialization is absent from pattern, so its
     * token is never found.
     */
    public static final List<TokenFormatter> formatters = new ArrayList<>();
    /**
     * Alternation of every formatter's token, built once in the static block.
     */
    private static final Pattern pattern;
    /**
     * Next number for the # token; buildNames sets it to 1 before each run.
     */
    private static int counter = 0;

    static {
        formatters.add(new TokenFormatter() {
            @Override
            public int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher) {
                // For the #+ token the run of # sets the width, and the number is zero-padded to
                // it, e.g. ### with counter 7 gives 007; a wider number is written in full, so
                // 1000 for ## gives 1000 and the shift grows by 2.
                int start = matcher.start() + extraChars;
                int end = matcher.end() + extraChars;

                int length = end - start;
                String replacement = String.format(Locale.ENGLISH, "%0" + length + "d", counter++);
                name.replace(start, end, replacement);

                // The net change in length is added to extraChars so later match offsets still
                // land in the right place in name.
                return extraChars + replacement.length() - length;
            }

            @Override
            public String getDescription() {
                return BaseApp.getAppResources().getString(R.string.format_number_desc);
            }

            @Override
            public String getToken() {
                return "#+";
            }
        });

        formatters.add(new TokenFormatter() {
            @Override
            public int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher) {

                String replacement = file.name;

                final int start = matcher.start() + extraChars;
                final int end = matcher.end() + extraChars;

                name.replace(start, end, replacement);

                // Every % token is two characters long, so the shift grows by the replacement's
                // length minus 2.
                return extraChars + replacement.length() - 2;
            }

            @Override
            public String getDescription() {
                return BaseApp.getAppResources().getString(R.string.format_name);
            }

            @Override
            public String getToken() {
                return "%N";
            }
        });

        formatters.add(new TokenFormatter() {
            @Override
            public int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher) {

                // %n is the name with its extension removed by FileNameUtils.
                String replacement = FileNameUtils.removeExtension(file.name);

                final int start = matcher.start() + extraChars;
                final int end = matcher.end() + extraChars;

                name.replace(start, end, replacement);

                return extraChars + replacement.length() - 2;
            }

            @Override
            public String getDescription() {
                return BaseApp.getAppResources().getString(R.string.format_prefix);
            }

            @Override
            public String getToken() {
                return "%n";
            }
        });

        formatters.add(new TokenFormatter() {
            @Override
            public int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher) {

                // %E is the extension exactly as FileNameUtils.getExtension returns it.
                String replacement = FileNameUtils.getExtension(file.name);

                final int start = matcher.start() + extraChars;
                final int end = matcher.end() + extraChars;

                name.replace(start, end, replacement);

                return extraChars + replacement.length() - 2;
            }

            @Override
            public String getDescription() {
                return BaseApp.getAppResources().getString(R.string.format_extension);
            }

            @Override
            public String getToken() {
                return "%E";
            }
        });

        formatters.add(new TokenFormatter() {
            @Override
            public int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher) {

                // %S is the length as FormatUtils.formatSize renders it.
                String replacement = FormatUtils.formatSize(file.getLength());

                final int start = matcher.start() + extraChars;
                final int end = matcher.end() + extraChars;

                name.replace(start, end, replacement);

                return extraChars + replacement.length() - 2;
            }

            @Override
            public String getDescription() {
                return BaseApp.getAppResources().getString(R.string.format_size);
            }

            @Override
            public String getToken() {
                return "%S";
            }
        });

        formatters.add(new TokenFormatter() {
            @Override
            public int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher) {

                // %tT renders the modification time as 24-hour hour:minute:second, e.g. 14:05:09.
                String replacement = String.format(Locale.ENGLISH, "%tT", file.getLastModified());

                final int start = matcher.start() + extraChars;
                final int end = matcher.end() + extraChars;

                name.replace(start, end, replacement);

                return extraChars + replacement.length() - 2;
            }

            @Override
            public String getDescription() {
                return BaseApp.getAppResources().getString(R.string.format_time);
            }

            @Override
            public String getToken() {
                return "%T";
            }
        });

        formatters.add(new TokenFormatter() {
            @Override
            public int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher) {

                // %tF renders the modification date as a four-digit year, month and day joined by
                // hyphens.
                String replacement = String.format(Locale.ENGLISH, "%tF", file.getLastModified());

                final int start = matcher.start() + extraChars;
                final int end = matcher.end() + extraChars;

                name.replace(start, end, replacement);

                return extraChars + replacement.length() - 2;
            }

            @Override
            public String getDescription() {
                return BaseApp.getAppResources().getString(R.string.format_date);
            }

            @Override
            public String getToken() {
                return "%D";
            }
        });

        formatters.add(new TokenFormatter() {
            @Override
            public int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher) {

                String replacement = "";

                // %V is the versionName of the package info IconLoader reads at the file's path;
                // empty when there is none.
                final PackageInfo packageInfo = IconLoader.getPackageInfo(BaseApp.getInstance(), file.buildPath());
                if (packageInfo != null) {
                    replacement = packageInfo.versionName;
                }

                final int start = matcher.start() + extraChars;
                final int end = matcher.end() + extraChars;

                name.replace(start, end, replacement);

                return extraChars + replacement.length() - 2;
            }

            @Override
            public String getDescription() {
                return BaseApp.getAppResources().getString(R.string.format_app_version);
            }

            @Override
            public String getToken() {
                return "%V";
            }
        });

        formatters.add(new TokenFormatter() {
            @Override
            public int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher) {

                String replacement = "";

                final PackageInfo packageInfo = IconLoader.getPackageInfo(BaseApp.getInstance(), file.buildPath());
                if (packageInfo != null) {
                    final PackageManager pm = BaseApp.getInstance().getPackageManager();
                    // getApplicationLabel loads the label through the source paths in
                    // applicationInfo, so both are pointed at the file before the call.
                    packageInfo.applicationInfo.sourceDir = file.buildPath();
                    packageInfo.applicationInfo.publicSourceDir = file.buildPath();

                    replacement = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
                }

                final int start = matcher.start() + extraChars;
                final int end = matcher.end() + extraChars;

                name.replace(start, end, replacement);

                return extraChars + replacement.length() - 2;
            }

            @Override
            public String getDescription() {
                return BaseApp.getAppResources().getString(R.string.format_app_name);
            }

            @Override
            public String getToken() {
                return "%A";
            }
        });

        formatters.add(new TokenFormatter() {
            @Override
            public int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher) {

                String replacement = "";

                // %P is the package name, or empty when no package info is found.
                final PackageInfo packageInfo = IconLoader.getPackageInfo(BaseApp.getInstance(), file.buildPath());
                if (packageInfo != null) {
                    replacement = packageInfo.packageName;
                }

                final int start = matcher.start() + extraChars;
                final int end = matcher.end() + extraChars;

                name.replace(start, end, replacement);

                return extraChars + replacement.length() - 2;
            }

            @Override
            public String getDescription() {
                return BaseApp.getAppResources().getString(R.string.format_package_name);
            }

            @Override
            public String getToken() {
                return "%P";
            }
        });

        // Joins every token with | and drops the trailing one, giving
        // #+|%N|%n|%E|%S|%T|%D|%V|%A|%P, where #+ makes any run of # a single match.
        StringBuilder builder = new StringBuilder(64);
        for (TokenFormatter formatter : formatters) {
            builder.append(formatter.getToken());
            builder.append('|'); // 或
        }

        pattern = Pattern.compile(builder.substring(0, builder.length() - 1));
    }


    // 计算重命名后的路径,然后结果通知到 LiveData<Map<VfsPath, VfsPath>> 上
    public static LiveData<Map<VfsPath, VfsPath>> renameAsync(final List<VfsPath> files, final CharSequence pattern, final NameTransform transform) {

        // A null or empty pattern skips the background work and leaves the returned LiveData with
        // no value; otherwise the result is posted later from the executor thread, so callers must
        // observe it rather than read it at once.
        final MutableLiveData<Map<VfsPath, VfsPath>> liveData = new MutableLiveData<>();

        if (!TextUtils.isEmpty(pattern)) {
            BaseApp.getExecutors().backgroundExecutor.execute(() -> FileRenamer.computeInto(files, pattern, transform, liveData));
        }

        return liveData;
    }

    private static ArrayList<Pair<VfsPath, String>> buildNames(final List<VfsPath> files, final CharSequence pattern) {

        // Numbering restarts at 1 for each run and follows the order of files.
        counter = 1;

        ArrayList<Pair<VfsPath, String>> list = new ArrayList<>();
        for (VfsPath file : files) {
            // The root path is never renamed, is left out of the result and takes no number.
            if (file.isSamePath(FileEntryFactory.getRootPath())) continue;

            // 使用 builder 来存储
            StringBuilder builder = new StringBuilder(pattern);
            // The builder starts as a copy of pattern and is edited in place by the formatters.
            applyTokens(file, builder);

            list.add(new Pair<>(file, builder.toString()));
        }
        return list;
    }

    // 在后台线程计算新路径并发布结果
    private static void computeInto(final List<VfsPath> files, final CharSequence pattern, NameTransform transform, final MutableLiveData<Map<VfsPath, VfsPath>> liveData) {

        // LinkedHashMap keeps the order of files for whoever observes the result.
        Map<VfsPath, VfsPath> resultMap = new LinkedHashMap<>();

        for (Pair<VfsPath, String> pair : buildNames(files, pattern)) {

            if (TextUtils.isEmpty(pair.second)) continue;

            VfsPath file = pair.first;

            String newName = pair.second;
            // transform runs on the expanded name after all tokens are substituted, so it sees the
            // values, not the tokens.
            if (transform != null) {
                newName = transform.replace(newName);
            }

            if (TextUtils.isEmpty(newName)) {
                return;
            }

            // The target stays in the file's own directory, so only the name changes; it is then
            // passed through HashUtils.uniquePath.
            VfsPath target = file.parent.resolve(newName);
            target = HashUtils.uniquePath(target);

            resultMap.put(file, target);
        }

        // postValue hands the map to the main thread, where observers receive it.
        liveData.postValue(resultMap);
    }

    // 替换占位符
    private static void applyTokens(VfsPath file, StringBuilder name) {
        // The matcher scans a snapshot of the original text, so its offsets stay in original
        // coordinates while name is edited; extraChars is the total length added so far and turns
        // an original offset into a current one. E.g. %N_## for file ab.txt: %N at 0..2 becomes
        // ab.txt and extraChars becomes 4; ## at 3..5 is then edited at 7..9 and becomes 01,
        // giving ab.txt_01.
        Matcher matcher = pattern.matcher(name.toString());

        int extraChars = 0; // 额外的字符,在下面replaceToken()方法中会影响到name字段!

        while (matcher.find()) { // 查找下一个占位符

            // 获取匹配到的占位符
            final String token = name.substring(matcher.start() + extraChars, matcher.end() + extraChars);

            boolean matched = false;
            // 检测有可用的占位符列表有没有
            for (TokenFormatter formatter : FileRenamer.formatters) {
                // Each formatter's token is used as a regex against the whole found token, so #+
                // accepts any run of #; the first match in list order wins.
                if (token.matches(formatter.getToken())) {
                    extraChars = formatter.replaceToken(extraChars, file, name, matcher);
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                throw new NullPointerException("no match function");
            }
        }
    }

    /**
     * replaceToken receives the current shift, rewrites the match in name at the matcher's offsets
     * plus that shift, and must return the new shift; getToken is both part of pattern and the
     * regex a found token is checked against.
     */
    public interface TokenFormatter {

        int replaceToken(int extraChars, VfsPath file, StringBuilder name, Matcher matcher);

        String getDescription();

        String getToken();
    }

    /**
     * computeInto applies it to each expanded name before the target path is built.
     */
    public interface NameTransform {

        String replace(String name);
    }
}
