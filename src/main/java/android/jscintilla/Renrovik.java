package android.jscintilla;

import android.text.Editable;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.SparseIntArray;

import androidx.annotation.Keep;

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

// Thin wrappers that send Renrovik messages through the call0..call7 bridges.
// Colours are converted between Android's ARGB and Renrovik's BGR layout.
public class Renrovik {
    /**
     * Every wrapper passes an editor handle; all but the string calls go through call0 with
     * two int parameters.
     */
    public static int getCaretStyle(long handle) {
        return call0(handle, 2513, 0, 0);
    }

    public static void setCaretLineBackAlpha(long handle, int alpha) {
        call0(handle, 2470, alpha, 0);
    }

    public static void showCaretLineAlways(long handle) {
        call0(handle, 2655, 1, 0);
    }

    public static void setCaretStyle(long handle, int style) {
        call0(handle, 2512, style, 0);
    }

    public static int getLength(long handle) {
        return call0(handle, 2006, 0, 0);
    }

    public static int positionFromPoint(long handle, int x, int y) {
        return call0(handle, 2022, x, y);
    }

    public static int replaceTarget(long handle, String text) {
        return call6(handle, 2194, text);
    }

    public static void setViewWhitespace(long handle, int mode) {
        call0(handle, 2021, mode, 0);
    }

    public static void styleSetFont(long handle, int style, String fontName) {
        call7(handle, 2056, style, fontName);
    }

    public static void styleSetBold(long handle, int style, boolean bold) {
        call0(handle, 2053, style, bold ? 1 : 0);
    }

    public static void setProperty(long handle, String key, String value) {
        call3(handle, 4004, key, value);
    }

    public static void setOptionEnabled(long handle, boolean enabled) {
        call0(handle, 2293, enabled ? 1 : 0, 0);
    }

    public static int getCurrentPos(long handle) {
        return call0(handle, 2008, 0, 0);
    }

    public static int replaceTargetRegex(long handle, String text) {
        return call6(handle, 2195, text);
    }

    public static void setTabDrawMode(long handle, int mode) {
        call0(handle, 2699, mode, 0);
    }

    public static void markerDefine(long handle, int marker, int symbol) {
        call0(handle, 2040, marker, symbol);
    }

    public static void setKeyWords(long handle, int keyWordSet, String keyWords) {
        call7(handle, 4005, keyWordSet, keyWords);
    }

    public static void styleSetItalic(long handle, int style, boolean italic) {
        call0(handle, 2054, style, italic ? 1 : 0);
    }

    public static void setCaretLineVisible(long handle, boolean visible) {
        call0(handle, 2096, visible ? 1 : 0, 0);
    }

    public static int getAnchor(long handle) {
        return call0(handle, 2009, 0, 0);
    }

    public static int searchInTarget(long handle, String text) {
        return call6(handle, 2197, text);
    }

    public static void setEolMode(long handle, int mode) {
        call0(handle, 2031, mode, 0);
    }

    public static void markerSetFore(long handle, int marker, int colour) {
        // Swaps red and blue: ARGB 0xFF112233 becomes 0x332211. The alpha byte is dropped.
        call0(handle, 2041, marker, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8));
    }

    public static void styleSetEolFilled(long handle, int style, boolean filled) {
        call0(handle, 2057, style, filled ? 1 : 0);
    }

    public static void setViewEol(long handle, boolean visible) {
        call0(handle, 2356, visible ? 1 : 0, 0);
    }

    @Keep
    private static int call0(long handle, int message, int wParam, int lParam) {
        return editor(handle).send(message, wParam, lParam, null, null);
    }

    @Keep
    private static int call1(long handle, int message, String text, int lParam) {
        throw new UnsupportedOperationException("message " + message);
    }

    @Keep
    private static int call2(long handle, int message, int wParam, byte[] data) {
        throw new UnsupportedOperationException("message " + message);
    }

    @Keep
    private static void call3(long handle, int message, String text, String text2) {
        editor(handle).send(message, 0, 0, text, text2);
    }

    @Keep
    private static String call4(long handle, int message, int wParam) {
        throw new UnsupportedOperationException("message " + message);
    }

    @Keep
    private static String call5(long handle, int message, String text) {
        throw new UnsupportedOperationException("message " + message);
    }

    @Keep
    private static int call6(long handle, int message, String text) {
        return editor(handle).send(message, 0, 0, text, null);
    }

    @Keep
    private static int call7(long handle, int message, int wParam, String text) {
        return editor(handle).send(message, wParam, 0, text, null);
    }

    // No native library ships with the app, so the calls above are answered in Java. A handle
    // names an Editor holding its text, selection, target, search flags, undo history and the
    // settings and styles it was sent. Positions are char offsets into the text.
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

    // 33 is the line-number style
    public static int lineNumberTextWidth(long handle, String text) {
        return call7(handle, 2276, 33, text);
    }

    public static void redo(long handle) {
        call0(handle, 2011, 0, 0);
    }

    public static void setTabWidth(long handle, int width) {
        call0(handle, 2036, width, 0);
    }

    public static int getTabWidth(long handle) {
        return call0(handle, 2121, 0, 0);
    }

    public static void markerSetBack(long handle, int marker, int colour) {
        // Same ARGB to BGR swap as markerSetFore; alpha is dropped.
        call0(handle, 2042, marker, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8));
    }

    public static void styleSetUnderline(long handle, int style, boolean underline) {
        call0(handle, 2059, style, underline ? 1 : 0);
    }

    public static void setSelectionBack(long handle, int colour) {
        // The first parameter is fixed to 1, so the given colour is always applied.
        call0(handle, 2068, 1, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8));
    }

    public static void setOptionColour(long handle, int option, int colour) {
        call0(handle, 2292, option, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8));
    }

    public static void styleSetVisible(long handle, int style, boolean visible) {
        call0(handle, 2074, style, visible ? 1 : 0);
    }

    public static void setLexerLanguage(long handle, String language) {
        call7(handle, 4006, 0, language);
    }

    public static boolean canRedo(long handle) {
        return call0(handle, 2016, 0, 0) != 0;
    }

    public static int getFoldMarginWidth(long handle) {
        // Queries margin 2, the fold margin.
        return call0(handle, 2243, 2, 0);
    }

    public static void setSelectionAlpha(long handle, int alpha) {
        call0(handle, 2478, alpha, 0);
    }

    public static void setMarginType(long handle, int margin, int type) {
        call0(handle, 2240, margin, type);
    }

    // 0xfe000000 selects the fold markers
    public static void setFoldMarginMask(long handle) {
        // Applies to margin 2 only, the margin used for folding throughout this class.
        call0(handle, 2244, 2, 0xfe000000);
    }

    public static void setCaretFore(long handle, int colour) {
        call0(handle, 2069, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8), 0);
    }

    public static void setMarginWidth(long handle, int margin, int width) {
        call0(handle, 2242, margin, width);
    }

    public static void setFoldMarginSensitive(long handle) {
        // Makes margin 2 report clicks, which reach MarginClickListener.
        call0(handle, 2246, 2, 1);
    }

    public static void setCaretLineBack(long handle, int colour) {
        call0(handle, 2098, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8), 0);
    }

    public static void styleSetFore(long handle, int style, int colour) {
        call0(handle, 2051, style, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8));
    }

    public static int getLineEndPosition(long handle, int line) {
        return call0(handle, 2136, line, 0);
    }

    public static void styleClearAll(long handle) {
        call0(handle, 2050, 0, 0);
    }

    public static void styleSetBack(long handle, int style, int colour) {
        call0(handle, 2052, style, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8));
    }

    public static void beginUndoAction(long handle) {
        call0(handle, 2078, 0, 0);
    }

    public static void setCurrentPos(long handle, int position) {
        call0(handle, 2141, position, 0);
    }

    public static void styleSetSize(long handle, int style, int size) {
        call0(handle, 2055, style, size);
    }

    /**
     * The position goes in the second parameter; the first is unused and sent as 0.
     */
    public static int pointXFromPosition(long handle, int position) {
        return call0(handle, 2164, 0, position);
    }

    public static void endUndoAction(long handle) {
        call0(handle, 2079, 0, 0);
    }

    public static void styleSetCase(long handle, int style, int caseMode) {
        call0(handle, 2060, style, caseMode);
    }

    public static int pointYFromPosition(long handle, int position) {
        return call0(handle, 2165, 0, position);
    }

    public static void styleSetWeight(long handle, int style, int weight) {
        call0(handle, 2063, style, weight);
    }

    public static boolean getCaretLineVisible(long handle) {
        return call0(handle, 2095, 0, 0) != 0;
    }

    public static int getCaretLineBack(long handle) {
        int colour = call0(handle, 2097, 0, 0);
        // Reverse of the BGR conversion, adding full alpha: 0x332211 becomes 0xFF112233.
        return colour >> 16 & 0xff | ((colour & 0xff) << 16 | 0xff000000 | (colour >> 8 & 0xff) << 8);
    }

    public static int lineFromPosition(long handle, int position) {
        return call0(handle, 2166, position, 0);
    }

    public static int countCharacters(long handle, int start, int end) {
        return call0(handle, 2633, start, end);
    }

    public static int getCaretFore(long handle) {
        int colour = call0(handle, 2138, 0, 0);
        // Same BGR to ARGB conversion as getCaretLineBack, with alpha forced to 0xFF.
        return colour >> 16 & 0xff | ((colour & 0xff) << 16 | 0xff000000 | (colour >> 8 & 0xff) << 8);
    }

    public static int positionFromLine(long handle, int line) {
        return call0(handle, 2167, line, 0);
    }

    public static void setTargetRange(long handle, int start, int end) {
        call0(handle, 2686, start, end);
    }

    public static int getSelectionStart(long handle) {
        return call0(handle, 2143, 0, 0);
    }

    public static int positionRelative(long handle, int position, int relative) {
        return call0(handle, 2670, position, relative);
    }

    public static void setCaretWidth(long handle, int width) {
        call0(handle, 2188, width, 0);
    }

    public static int getSelectionEnd(long handle) {
        return call0(handle, 2145, 0, 0);
    }

    public static void setSearchFlags(long handle, int flags) {
        call0(handle, 2198, flags, 0);
    }

    public static void setSelection(long handle, int caret, int anchor) {
        call0(handle, 2572, caret, anchor);
    }

    public static int getLineCount(long handle) {
        return call0(handle, 2154, 0, 0);
    }

    public static void setFoldFlags(long handle, int flags) {
        call0(handle, 2233, flags, 0);
    }

    public static int wordStartPosition(long handle, int position) {
        // The trailing 1 is passed for the second parameter of this message; wordEndPosition does
        // the same.
        return call0(handle, 2266, position, 1);
    }

    public static boolean canUndo(long handle) {
        return call0(handle, 2174, 0, 0) != 0;
    }

    public static int wordEndPosition(long handle, int position) {
        return call0(handle, 2267, position, 1);
    }

    public static void emptyUndoBuffer(long handle) {
        call0(handle, 2175, 0, 0);
    }

    public static void undo(long handle) {
        call0(handle, 2176, 0, 0);
    }

    public static void setIdleStyling(long handle, int mode) {
        call0(handle, 2692, mode, 0);
    }

    public static int getCaretWidth(long handle) {
        return call0(handle, 2189, 0, 0);
    }

    public static void setWrapMode(long handle, int mode) {
        call0(handle, 2268, mode, 0);
    }

    public static int getTargetStart(long handle) {
        return call0(handle, 2191, 0, 0);
    }

    public static void setOptionValue(long handle, int value) {
        call0(handle, 2460, value, 0);
    }

    public static int getTargetEnd(long handle) {
        return call0(handle, 2193, 0, 0);
    }

    public static void setLayoutCache(long handle, int mode) {
        call0(handle, 2272, mode, 0);
    }

    public static int textHeight(long handle, int line) {
        return call0(handle, 2279, line, 0);
    }

    public static void setAutomaticFoldOnClick(long handle) {
        // Sends 2 as the only parameter.
        call0(handle, 2663, 2, 0);
    }

    public static int getWrapMode(long handle) {
        return call0(handle, 2269, 0, 0);
    }

    public static int positionBefore(long handle, int position) {
        return call0(handle, 2417, position, 0);
    }

    public static int getCaretLineBackAlpha(long handle) {
        return call0(handle, 2471, 0, 0);
    }

    public static int positionAfter(long handle, int position) {
        return call0(handle, 2418, position, 0);
    }
}
