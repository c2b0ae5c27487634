/*
 * Pushes stored editor settings onto a TextView. applyAll walks ALL_KEYS in order and hands each
 * key to applyPreference. applyPreference reads the stored value with a default chosen per key. It
 * then either calls a TextView setter, or passes the value to a Renrovik call on the view's native
 * handle and invalidates the view.
 */
package mao.filebrowses.plugin.editor;

import android.content.SharedPreferences;
import android.jscintilla.Renrovik;

import renrovik.commons.text.TextView;
import app.util.SharedPreferenceUtils;

/**
 * Applies the persisted editor preferences to a {@link TextView}.
 */
public final class EditorPrefs {

    /** Keys applied by {@link #applyAll(TextView, SharedPreferences)}. */
    public static final String[] ALL_KEYS = {
            "edit_wrap_mode", "edit_wrap_visual_flags", "edit_tab_width", "edit_tab_draw_mode",
            "edit_view_whitespace", "edit_fold", "edit_fold_flags", "edit_line_numbers",
            "edit_cursor_blink", "edit_caret_style", "edit_view_eol"
    };

    /**
     * A subset of ALL_KEYS that leaves out edit_fold, edit_line_numbers, edit_cursor_blink and
     * edit_view_eol.
     */
    public static final String[] CORE_KEYS = {
            "edit_wrap_mode", "edit_wrap_visual_flags", "edit_tab_width", "edit_tab_draw_mode",
            "edit_view_whitespace", "edit_fold_flags", "edit_caret_style"
    };

    /**
     * Each key is applied on its own in array order. edit_eol_mode and edit_layout_cache are in
     * neither array, so applyAll never applies them; they take effect only when applyPreference is
     * called with that key directly.
     */
    public static void applyAll(TextView textView, SharedPreferences prefs) {
        for (String key : ALL_KEYS) {
            applyPreference(textView, prefs, key);
        }
    }

    /**
     * Reads one key with its default and pushes it to the view. Unknown keys are ignored. Native
     * Renrovik calls are followed by invalidate so the view redraws.
     */
    public static void applyPreference(TextView textView, SharedPreferences prefs, String key) {
        // A switch on a String throws NullPointerException for a null key, so key must not be
        // null.
        switch (key) {
            case "edit_wrap_mode":
                // Keys backed by a TextView setter go through that setter and get no explicit
                // invalidate here.
                textView.setWrapMode(SharedPreferenceUtils.getInt(prefs, key, 0));
                break;
            case "edit_wrap_visual_flags": {
                int value = SharedPreferenceUtils.getInt(prefs, key, 0);
                Renrovik.setWrapVisualFlags(textView.getNativeHandle(), value);
                textView.invalidate();
                break;
            }
            case "edit_tab_width": {
                // With nothing stored, the tab width falls back to 4.
                int value = SharedPreferenceUtils.getInt(prefs, key, 4);
                Renrovik.setTabWidth(textView.getNativeHandle(), value);
                textView.invalidate();
                break;
            }
            case "edit_tab_draw_mode": {
                int value = SharedPreferenceUtils.getInt(prefs, key, 0);
                Renrovik.setTabDrawMode(textView.getNativeHandle(), value);
                textView.invalidate();
                break;
            }
            case "edit_view_whitespace": {
                int value = SharedPreferenceUtils.getInt(prefs, key, 0);
                Renrovik.setViewWhitespace(textView.getNativeHandle(), value);
                textView.invalidate();
                break;
            }
            case "edit_fold":
                textView.setFold(SharedPreferenceUtils.getBoolean(prefs, key, false));
                break;
            case "edit_fold_flags": {
                // With nothing stored, the fold flags fall back to 16, not 0 as most integer keys
                // here do.
                int value = SharedPreferenceUtils.getInt(prefs, key, 16);
                Renrovik.setFoldFlags(textView.getNativeHandle(), value);
                textView.invalidate();
                break;
            }
            case "edit_line_numbers":
                // Line numbers and cursor blink default to true when unset; the other boolean keys
                // default to false.
                textView.setShowLineNumber(SharedPreferenceUtils.getBoolean(prefs, key, true));
                break;
            case "edit_cursor_blink":
                textView.setBlinkCursor(SharedPreferenceUtils.getBoolean(prefs, key, true));
                break;
            case "edit_caret_style": {
                int value = SharedPreferenceUtils.getInt(prefs, key, 1);
                Renrovik.setCaretStyle(textView.getNativeHandle(), value);
                textView.invalidate();
                break;
            }
            case "edit_view_eol": {
                boolean value = SharedPreferenceUtils.getBoolean(prefs, key, false);
                Renrovik.setViewEol(textView.getNativeHandle(), value);
                textView.invalidate();
                break;
            }
            // Not listed in ALL_KEYS, so this case runs only when the key is passed in directly.
            case "edit_eol_mode": {
                int value = SharedPreferenceUtils.getInt(prefs, key, 2);
                Renrovik.setEolMode(textView.getNativeHandle(), value);
                textView.invalidate();
                break;
            }
            case "edit_layout_cache": {
                int value = SharedPreferenceUtils.getInt(prefs, key, 2);
                Renrovik.setLayoutCache(textView.getNativeHandle(), value);
                textView.invalidate();
                break;
            }
            default:
                break;
        }
    }

}
