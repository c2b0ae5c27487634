/*
 * Stands in for the editor's native library, the engine behind android.jscintilla.Renrovik's native
 * calls call0...call7, which can't be had here. It keeps what it is sent; lexing, colouring and the
 * whitespace and line-end marks are the library's drawing work and are not done here.
 */
package android.jscintilla;

import android.text.Editable;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A handle names an Editor holding its text, selection, target, search flags, undo history and the
 * settings and styles it was sent. Positions are char offsets into the text.
 */
public final class RenrovikNative {
    private RenrovikNative() {
    }

    static int call0(long handle, int message, int wParam, int lParam) {
        return editor(handle).send(message, wParam, lParam, null, null);
    }

    static int call1(long handle, int message, String text, int lParam) {
        throw new UnsupportedOperationException("message " + message);
    }

    static int call2(long handle, int message, int wParam, byte[] data) {
        throw new UnsupportedOperationException("message " + message);
    }

    static void call3(long handle, int message, String text, String text2) {
        editor(handle).send(message, 0, 0, text, text2);
    }

    static String call4(long handle, int message, int wParam) {
        throw new UnsupportedOperationException("message " + message);
    }

    static String call5(long handle, int message, String text) {
        throw new UnsupportedOperationException("message " + message);
    }

    static int call6(long handle, int message, String text) {
        return editor(handle).send(message, 0, 0, text, null);
    }

    static int call7(long handle, int message, int wParam, String text) {
        return editor(handle).send(message, wParam, 0, text, null);
    }

    /** The tab width last set (SETTABWIDTH), which the view lays tab stops out by. */
    public static int getTabWidth(long handle) {
        return call0(handle, 2121, 0, 0);
    }

    private static final HashMap<Long, WeakReference<Editor>> editors = new HashMap<>();
    private static long lastHandle;

    /**
     * Opens an engine on text, the view's current buffer. The engine is held by the buffer it
     * watches, so it goes when the view does.
     */
    public static long create(Editable text) {
        for (Iterator<WeakReference<Editor>> it = editors.values().iterator(); it.hasNext(); ) {
            if (it.next().get() == null) it.remove();
        }
        Editor editor = new Editor();
        editor.attach(text);
        editors.put(++lastHandle, new WeakReference<>(editor));
        return lastHandle;
    }

    /**
     * Makes text the document of the handle; each new buffer of the view calls it.
     */
    public static void attach(long handle, Editable text) {
        editor(handle).attach(text);
    }

    private static Editor editor(long handle) {
        return editors.get(handle).get();
    }

    private static final class Edit {
        final int start;
        final String removed;
        final String inserted;

        Edit(int start, String removed, String inserted) {
            this.start = start;
            this.removed = removed;
            this.inserted = inserted;
        }
    }

    private static final class Editor implements TextWatcher, NoCopySpan {
        private Editable text;
        private int targetStart;
        private int targetEnd;
        private int searchFlags;
        // text of the groups of the last regular expression match, for replaceTargetRegex
        private String[] groups = new String[0];
        // Each undo step is a list of edits: one, or all made between beginUndoAction and
        // endUndoAction.
        private final ArrayDeque<List<Edit>> undo = new ArrayDeque<>();
        private final ArrayDeque<List<Edit>> redo = new ArrayDeque<>();
        private List<Edit> group;
        private int groupDepth;
        private boolean recording = true;
        private String removed;
        private int[] lineStarts;
        // Settings, styles and lexer as they were sent; nothing here lexes or draws with them.
        private final SparseIntArray settings = new SparseIntArray();
        private final HashMap<Integer, Object> styles = new HashMap<>();
        private final HashMap<String, String> properties = new HashMap<>();
        private final String[] keyWords = new String[9];
        private String lexer;

        void attach(Editable text) {
            this.text = text;
            lineStarts = null;
            text.setSpan(this, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        int send(int message, int wParam, int lParam, String s, String s2) {
            switch (message) {
                case 2006: // GETLENGTH
                    return text.length();
                case 2008: // GETCURRENTPOS
                    return Selection.getSelectionEnd(text);
                case 2009: // GETANCHOR
                    return Selection.getSelectionStart(text);
                case 2143: // GETSELECTIONSTART
                    return Math.min(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
                case 2145: // GETSELECTIONEND
                    return Math.max(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
                case 2141: // SETCURRENTPOS: the anchor stays
                    Selection.setSelection(text, Selection.getSelectionStart(text), wParam);
                    return 0;
                case 2572: // SETSELECTION(caret, anchor)
                    Selection.setSelection(text, lParam, wParam);
                    return 0;
                case 2154: // GETLINECOUNT
                    return lines().length;
                case 2166: { // LINEFROMPOSITION
                    int line = Arrays.binarySearch(lines(), wParam);
                    return line >= 0 ? line : -line - 2;
                }
                case 2167: { // POSITIONFROMLINE: the line after the last starts at the end
                    int[] lines = lines();
                    // A negative line throws ArrayIndexOutOfBoundsException in this stub, unlike
                    // Scintilla, which gives the start of the line holding the selection start.
                    return wParam < lines.length ? lines[wParam] : wParam == lines.length ? text.length() : -1;
                }
                case 2136: { // GETLINEENDPOSITION: before the line's end of line
                    int[] lines = lines();
                    if (wParam + 1 >= lines.length) return text.length();
                    int end = lines[wParam + 1];
                    if (text.charAt(end - 1) == '\n') end--;
                    if (end > lines[wParam] && text.charAt(end - 1) == '\r') end--;
                    return end;
                }
                case 2417: { // POSITIONBEFORE: a CR LF or a surrogate pair is one step
                    int pos = Math.min(wParam, text.length());
                    if (pos <= 0) return 0;
                    if (pos >= 2 && (text.charAt(pos - 2) == '\r' && text.charAt(pos - 1) == '\n'
                            || Character.isSurrogatePair(text.charAt(pos - 2), text.charAt(pos - 1)))) return pos - 2;
                    return pos - 1;
                }
                case 2418: { // POSITIONAFTER
                    int pos = wParam, length = text.length();
                    if (pos >= length) return length;
                    if (pos + 1 < length && (text.charAt(pos) == '\r' && text.charAt(pos + 1) == '\n'
                            || Character.isSurrogatePair(text.charAt(pos), text.charAt(pos + 1)))) return pos + 2;
                    return pos + 1;
                }
                case 2633: // COUNTCHARACTERS
                    return Character.codePointCount(text, wParam, lParam);
                case 2670: // POSITIONRELATIVE: 0 when it would leave the text
                    try {
                        return Character.offsetByCodePoints(text, wParam, lParam);
                    } catch (IndexOutOfBoundsException e) {
                        return 0;
                    }
                case 2266: { // WORDSTARTPOSITION over word characters only
                    int pos = wParam;
                    while (pos > 0 && isWordChar(text.charAt(pos - 1))) pos--;
                    return pos;
                }
                case 2267: { // WORDENDPOSITION
                    int pos = wParam;
                    while (pos < text.length() && isWordChar(text.charAt(pos))) pos++;
                    return pos;
                }
                case 2686: // SETTARGETRANGE
                    targetStart = wParam;
                    targetEnd = lParam;
                    return 0;
                case 2191: // GETTARGETSTART
                    return targetStart;
                case 2193: // GETTARGETEND
                    return targetEnd;
                case 2198: // SETSEARCHFLAGS
                    searchFlags = wParam;
                    return 0;
                case 2197: // SEARCHINTARGET
                    return searchInTarget(s);
                case 2194: // REPLACETARGET
                    return replaceTarget(s);
                case 2195: // REPLACETARGETRE: \0 to \9 are the groups of the last match
                    return replaceTarget(substitute(s));
                case 2176: { // UNDO
                    List<Edit> step = undo.poll();
                    if (step == null) return 0;
                    // moved first, so watchers told of the edits see canRedo as it will be
                    redo.push(step);
                    recording = false;
                    for (int i = step.size() - 1; i >= 0; i--) {
                        Edit edit = step.get(i);
                        text.replace(edit.start, edit.start + edit.inserted.length(), edit.removed);
                    }
                    recording = true;
                    Selection.setSelection(text, step.get(0).start + step.get(0).removed.length());
                    return 0;
                }
                case 2011: { // REDO
                    List<Edit> step = redo.poll();
                    if (step == null) return 0;
                    undo.push(step);
                    recording = false;
                    for (Edit edit : step) {
                        text.replace(edit.start, edit.start + edit.removed.length(), edit.inserted);
                    }
                    recording = true;
                    Edit last = step.get(step.size() - 1);
                    Selection.setSelection(text, last.start + last.inserted.length());
                    return 0;
                }
                case 2174: // CANUNDO
                    return undo.isEmpty() ? 0 : 1;
                case 2016: // CANREDO
                    return redo.isEmpty() ? 0 : 1;
                case 2175: // EMPTYUNDOBUFFER
                    undo.clear();
                    redo.clear();
                    group = null;
                    return 0;
                case 2078: // BEGINUNDOACTION
                    if (groupDepth++ == 0) group = null;
                    return 0;
                case 2079: // ENDUNDOACTION
                    if (groupDepth > 0 && --groupDepth == 0) group = null;
                    return 0;
                case 2050: // STYLECLEARALL: every style falls back to the default style 32
                    for (Iterator<Integer> it = styles.keySet().iterator(); it.hasNext(); ) {
                        if (it.next() >>> 16 != 32) it.remove();
                    }
                    return 0;
                case 2051: case 2052: case 2053: case 2054: case 2055: case 2057:
                case 2059: case 2060: case 2063: case 2074: // STYLESET...(style, value)
                    styles.put(wParam << 16 | message, lParam);
                    return 0;
                case 2056: // STYLESETFONT
                    styles.put(wParam << 16 | message, s);
                    return 0;
                case 4004: // SETPROPERTY
                    properties.put(s, s2);
                    return 0;
                case 4005: // SETKEYWORDS
                    keyWords[wParam] = s;
                    return 0;
                case 4006: // SETLEXERLANGUAGE
                    lexer = s;
                    return 0;
                case 2021: case 2031: case 2036: case 2233: case 2268: case 2272:
                case 2356: case 2460: case 2512: case 2692: case 2699: // settings
                    settings.put(message, wParam);
                    return 0;
                case 2121: // GETTABWIDTH
                    return settings.get(2036, 8);
                default:
                    throw new UnsupportedOperationException("message " + message);
            }
        }

        private int[] lines() {
            if (lineStarts == null) {
                int[] starts = new int[64];
                int count = 1;
                for (int i = 0, length = text.length(); i < length; i++) {
                    char c = text.charAt(i);
                    // a line ends after LF, CR LF or a CR alone
                    if (c == '\n' || c == '\r' && (i + 1 == length || text.charAt(i + 1) != '\n')) {
                        if (count == starts.length) starts = Arrays.copyOf(starts, count * 2);
                        starts[count++] = i + 1;
                    }
                }
                lineStarts = Arrays.copyOf(starts, count);
            }
            return lineStarts;
        }

        private static boolean isWordChar(char c) {
            return Character.isLetterOrDigit(c) || c == '_';
        }

        /**
         * Finds s between the target ends, backwards when the start is after the end, and makes the
         * match the target. Flags: 2 whole word, 4 match case, 0x100000 word start, 0x200000
         * regular expression, 0x400000 POSIX (bare parentheses group).
         */
        private int searchInTarget(String s) {
            final boolean regex = (searchFlags & 0x200000) != 0;
            Pattern pattern;
            try {
                int flags = (searchFlags & 4) != 0 ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
                pattern = regex
                        ? Pattern.compile((searchFlags & 0x400000) != 0 ? s : swapParentheses(s), flags | Pattern.MULTILINE)
                        : Pattern.compile(Pattern.quote(s), flags);
            } catch (PatternSyntaxException e) {
                return -1;
            }
            final boolean backwards = targetStart > targetEnd;
            Matcher m = pattern.matcher(text)
                    .region(Math.min(targetStart, targetEnd), Math.max(targetStart, targetEnd))
                    .useTransparentBounds(true).useAnchoringBounds(false);
            int start = -1, end = -1;
            while (m.find()) {
                if (!regex && !isWordMatch(m.start(), m.end())) continue;
                start = m.start();
                end = m.end();
                groups = new String[m.groupCount() + 1];
                for (int i = 0; i < groups.length; i++) groups[i] = m.group(i);
                // backwards the last match before the start is wanted
                if (!backwards) break;
            }
            if (start == -1) return -1;
            targetStart = start;
            targetEnd = end;
            return start;
        }

        private boolean isWordMatch(int start, int end) {
            boolean wordStart = start == 0 || !isWordChar(text.charAt(start - 1)) || start == end
                    || !isWordChar(text.charAt(start));
            boolean wordEnd = end == text.length() || !isWordChar(text.charAt(end)) || start == end
                    || !isWordChar(text.charAt(end - 1));
            if ((searchFlags & 2) != 0) return wordStart && wordEnd;
            return (searchFlags & 0x100000) == 0 || wordStart;
        }

        // Without the POSIX flag \( and \) group and bare parentheses are plain characters.
        private static String swapParentheses(String s) {
            StringBuilder out = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\\' && i + 1 < s.length()) {
                    char next = s.charAt(++i);
                    if (next != '(' && next != ')') out.append(c);
                    out.append(next);
                } else {
                    if (c == '(' || c == ')') out.append('\\');
                    out.append(c);
                }
            }
            return out.toString();
        }

        private String substitute(String s) {
            StringBuilder out = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\\' && i + 1 < s.length()) {
                    c = s.charAt(++i);
                    if (c >= '0' && c <= '9') {
                        if (c - '0' < groups.length && groups[c - '0'] != null) out.append(groups[c - '0']);
                        continue;
                    }
                    c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c;
                }
                out.append(c);
            }
            return out.toString();
        }

        private int replaceTarget(String s) {
            text.replace(targetStart, targetEnd, s);
            targetEnd = targetStart + s.length();
            return s.length();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s == text) removed = s.subSequence(start, start + count).toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != text) return;
            lineStarts = null;
            if (!recording) return;
            redo.clear();
            Edit edit = new Edit(start, removed, s.subSequence(start, start + count).toString());
            if (group != null) {
                group.add(edit);
            } else {
                List<Edit> step = new ArrayList<>();
                step.add(edit);
                undo.push(step);
                if (groupDepth > 0) group = step;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
