/*
 * Exposes editor operations as static methods. Each one packs a fixed message number and up to two
 * arguments into a private call helper, which forwards them to RenrovikNative. Every method takes
 * the long handle that create returns, and attach later swaps the document behind that same
 * handle, so the handle outlives any single Editable. The class keeps no state of its own: each
 * getter asks the native side afresh, and setters discard the native reply. Which slot an argument
 * goes into differs from message to message, so each wrapper fixes that order by hand.
 */
package android.jscintilla;

import android.text.Editable;

import androidx.annotation.Keep;

// Thin wrappers that send Renrovik messages through the native call0..call7 bridges.
// Colours are converted between Android's ARGB and Renrovik's BGR layout.
public class Renrovik {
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

    /**
     * Sends only the replacement text through call6, with no range, so the span must already be
     * held on the native side; setTargetRange is the wrapper that sends one. The int reply is
     * passed back unchanged.
     */
    public static int replaceTarget(long handle, String text) {
        return call6(handle, 2194, text);
    }

    public static void setViewWhitespace(long handle, int mode) {
        call0(handle, 2021, mode, 0);
    }

    public static void styleSetFont(long handle, int style, String fontName) {
        call7(handle, 2056, style, fontName);
    }

    /**
     * Booleans travel as 1 for true and 0 for false, and every boolean setter here uses that
     * encoding. The boolean getters treat any nonzero reply as true.
     */
    public static void styleSetBold(long handle, int style, boolean bold) {
        call0(handle, 2053, style, bold ? 1 : 0);
    }

    /**
     * This is the only wrapper with two strings, so it goes through call3, which returns nothing.
     */
    public static void setProperty(long handle, String key, String value) {
        call3(handle, 4004, key, value);
    }

    public static void markerEnableHighlight(long handle, boolean enabled) {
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

    /**
     * Swaps the red and blue bytes and drops alpha: Android 0xFF123456 (R 0x12, G 0x34, B 0x56)
     * becomes 0x563412, with red in the low byte. Every colour setter in this class uses the same
     * expression.
     */
    public static void markerSetFore(long handle, int marker, int colour) {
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
        return RenrovikNative.call0(handle, message, wParam, lParam);
    }

    @Keep
    private static int call1(long handle, int message, String text, int lParam) {
        return RenrovikNative.call1(handle, message, text, lParam);
    }

    @Keep
    private static int call2(long handle, int message, int wParam, byte[] data) {
        return RenrovikNative.call2(handle, message, wParam, data);
    }

    @Keep
    private static void call3(long handle, int message, String text, String text2) {
        RenrovikNative.call3(handle, message, text, text2);
    }

    @Keep
    private static String call4(long handle, int message, int wParam) {
        return RenrovikNative.call4(handle, message, wParam);
    }

    @Keep
    private static String call5(long handle, int message, String text) {
        return RenrovikNative.call5(handle, message, text);
    }

    /**
     * Sends the message with one string and no int argument; the target search and replace
     * wrappers use it.
     */
    @Keep
    private static int call6(long handle, int message, String text) {
        return RenrovikNative.call6(handle, message, text);
    }

    /**
     * Sends the message with one int and then one string. Wrappers with no int of their own, such
     * as setLexerLanguage, pass 0.
     */
    @Keep
    private static int call7(long handle, int message, int wParam, String text) {
        return RenrovikNative.call7(handle, message, wParam, text);
    }

    /** Opens an engine on text, the view's current buffer; the engine goes with the view. */
    public static long create(Editable text) {
        return RenrovikNative.create(text);
    }

    /** Makes text the document of the handle; each new buffer of the view calls it. */
    public static void attach(long handle, Editable text) {
        RenrovikNative.attach(handle, text);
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

    public static void markerSetBack(long handle, int marker, int colour) {
        call0(handle, 2042, marker, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8));
    }

    public static void styleSetUnderline(long handle, int style, boolean underline) {
        call0(handle, 2059, style, underline ? 1 : 0);
    }

    /**
     * Unlike the style setters, the colour goes in the second slot, with a fixed 1 in the first.
     * Alpha is lost in the swap; setSelectionAlpha is the separate wrapper that takes an alpha
     * value.
     */
    public static void setSelectionBack(long handle, int colour) {
        call0(handle, 2068, 1, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8));
    }

    public static void markerSetBackSelected(long handle, int marker, int colour) {
        call0(handle, 2292, marker, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8));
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

    /**
     * getFoldMarginWidth, setFoldMarginMask, setFoldMarginSensitive and setAutomaticFoldOnClick
     * all send the same fixed 2 as their first argument. None of them takes that value as a
     * parameter.
     */
    public static int getFoldMarginWidth(long handle) {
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
        // As a Java literal 0xfe000000 is a negative int, but its 32 bits reach the native side
        // unchanged as the second argument.
        call0(handle, 2244, 2, 0xfe000000);
    }

    public static void setCaretFore(long handle, int colour) {
        // Here the converted colour goes in the first slot and the second slot is 0, while the
        // marker and style setters put the colour second. setCaretLineBack uses this same layout.
        call0(handle, 2069, colour >> 16 & 0xff | ((colour & 0xff) << 16 | (colour >> 8 & 0xff) << 8), 0);
    }

    public static void setMarginWidth(long handle, int margin, int width) {
        call0(handle, 2242, margin, width);
    }

    public static void setFoldMarginSensitive(long handle) {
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

    /**
     * Nothing on the Java side checks that a matching endUndoAction follows; pairing the two calls
     * is up to the caller.
     */
    public static void beginUndoAction(long handle) {
        call0(handle, 2078, 0, 0);
    }

    public static void setCurrentPos(long handle, int position) {
        call0(handle, 2141, position, 0);
    }

    public static void styleSetSize(long handle, int style, int size) {
        call0(handle, 2055, style, size);
    }

    public static int pointXFromPosition(long handle, int position) {
        // The position goes in the second slot with 0 first, the reverse of lineFromPosition,
        // which sends the position first. pointYFromPosition uses the same layout as this method.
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
        // Undoes the setter swap and forces full opacity: a native 0x563412 becomes 0xFF123456.
        // The result always has alpha 0xFF, whatever alpha the setter was given.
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
        // Uses the same reverse swap as getCaretLineBack, so the returned colour always has alpha
        // 0xFF.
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
        // Sends a fixed 1 in the second slot, as wordEndPosition does; callers cannot change it.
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

    public static void setWrapVisualFlags(long handle, int flags) {
        call0(handle, 2460, flags, 0);
    }

    public static int getTargetEnd(long handle) {
        return call0(handle, 2193, 0, 0);
    }

    public static void setLayoutCache(long handle, int mode) {
        call0(handle, 2272, mode, 0);
    }

    public static int textHeight(long handle, int line) {
        // Takes a line number, not a position; lineFromPosition converts a position to a line
        // first.
        return call0(handle, 2279, line, 0);
    }

    public static void setAutomaticFoldOnClick(long handle) {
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
