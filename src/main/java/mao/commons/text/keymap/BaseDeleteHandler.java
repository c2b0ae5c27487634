/*
 * Handles backspace and forward-delete keys for an Editable, plus multi-character key events that
 * replace the selection. onKeyDown sends KEYCODE_DEL and KEYCODE_FORWARD_DEL to deleteByKey, which
 * first removes any non-empty selection and otherwise deletes back or forward to the nearest
 * boundary that CharSequenceUtils finds. Shift, either held on the event or set in the meta state
 * kept on the text, turns a backspace into a forward delete. Keys that delete nothing fall through
 * to the MetaKeyHandler superclass.
 */
package mao.commons.text.keymap;

import android.text.Editable;
import android.text.InputType;
import android.text.NoCopySpan;
import android.view.KeyEvent;
import android.view.View;

import renrovik.commons.text.CharSequenceUtils;
import renrovik.commons.text.RenrovikSelection;

/**
 * A base impl. for backspace action handling.
 */
public abstract class BaseDeleteHandler extends MetaKeyHandler
    implements KeyHandler
{
    static final Object noCopyMarker = new NoCopySpan.Concrete();

    /**
     * Maps a TextKeyHandler.Capitalize mode to text-class input type flags; an unrecognised mode
     * gives plain TYPE_CLASS_TEXT. autoComplete adds the auto-correct flag, so WORDS with
     * autoComplete gives CLASS_TEXT | CAP_WORDS | AUTO_CORRECT.
     */
    static int toInputType(int inputType, boolean autoComplete)
    {
        switch (inputType)
        {
            case TextKeyHandler.Capitalize.SENTENCES:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
            case TextKeyHandler.Capitalize.WORDS:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;
            case TextKeyHandler.Capitalize.CHARACTERS:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            default:
                inputType = InputType.TYPE_CLASS_TEXT;
        }
        if (autoComplete) inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        return inputType;
    }

    /**
     * Deletes the selected range whichever way round its ends lie, so start 8 and end 3 deletes
     * 3..8. An empty selection deletes nothing and returns false, which lets the caller fall back
     * to a single-step delete.
     */
    private static boolean deleteSelection(Editable content)
    {
        final int start = RenrovikSelection.getSelectionStart(content);
        final int end = RenrovikSelection.getSelectionEnd(content);
        if (end < start) {
            content.delete(end, start);
            return true;
        }

        if (start != end) {
            content.delete(start, end);
            return true;
        }
        return false;
    }

    private static boolean deleteByKey(Editable content, KeyEvent event, boolean forwardDelete)
    {
        // Only Shift and Alt are tolerated here; any other modifier, such as Ctrl on a backspace,
        // leaves the key unhandled.
        if (!KeyEvent.metaStateHasNoModifiers(event.getMetaState() &
            ~(KeyEvent.META_SHIFT_MASK | KeyEvent.META_ALT_MASK))) {
            return false;
        }

        if (deleteSelection(content)) return true;
        // Reached only when no selection was deleted; the shift test below reads the meta state
        // kept on the text as well as the event's own Shift flag.
        updateMetaState(content, event);

        // With an empty selection, the selection end is the caret that the single-step delete
        // starts from.
        int start = RenrovikSelection.getSelectionEnd(content);

        int selEnd;

        if (forwardDelete || event.isShiftPressed() || getMetaState(content, KeyEvent.META_SHIFT_ON) == 1)
            selEnd = CharSequenceUtils.getFollowingBoundary(content, start);
        else
            selEnd = CharSequenceUtils.getPrecedingBoundary(content, start);

        // Equal offsets mean there is no boundary in that direction, as with a backspace at offset
        // 0, so nothing is deleted and false is returned.
        if (start != selEnd) {
            content.delete(Math.min(start, selEnd), Math.max(start, selEnd));
            return true;
        }

        return false;
    }

    /**
    * @param content The Editable text where a selection or the following
    *            character should be deleted.
    * @param event The pressed key event.
    * @return Whether anything was deleted.
    */
    public boolean deleteForward(Editable content, KeyEvent event)
    {
        return deleteByKey(content, event, true);
    }

    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event)
    {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                handled = deleteByKey(text, event, false);
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                handled = deleteForward(text, event);
                break;
        }

        // A delete is reported handled; super.onKeyDown runs only when nothing was deleted.
        if (handled) adjustMetaAfterKeypress(text);
        return handled || super.onKeyDown(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(View view, Editable content, KeyEvent event)
    {
        // Only ACTION_MULTIPLE events with KEYCODE_UNKNOWN, which carry a character string, are
        // handled. The selection ends are put in order first, so a reversed selection is still
        // replaced as a whole.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE &&
            (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN))
        {
            int selStart, selEnd;

            selStart = RenrovikSelection.getSelectionStart(content);
            selEnd = RenrovikSelection.getSelectionEnd(content);

            if (selEnd < selStart) {
                final int tmp = selEnd;
                selEnd = selStart;
                selStart = tmp;
            }

            String text = event.getCharacters();
            if (text == null) return false;

            // replace the selection with the entered characters
            content.replace(selStart, selEnd, text);
            return true;
        }
        return false;
    }
}
