package renrovik.commons.text;

import android.jscintilla.Renrovik;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;

public final class RenrovikSelection {
  public final static Object selectionStartSpan = Selection.SELECTION_START;
  public final static Object selectionEndSpan = Selection.SELECTION_END;

  /**
   * Returns -1 when the text is neither a RenrovikSpannable nor Spanned.
   */
  public static int getSelectionStart(CharSequence text) {
    int start = -1;
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable jsci = (RenrovikSpannable) text;
      start = Renrovik.getSelectionStart(jsci.ptr);
    } else if (text instanceof Spanned) {
      Spanned sp = (Spanned) text;
      start = sp.getSpanStart(selectionStartSpan);
    }
    return start;
  }

  /**
   * Sets both ends of the selection to "index."
   */
  public static void setSelection(Spannable text, int index) {
    setSelectionRange(text, index, index);
  }

  /**
   * Sets the anchor to "start" and the selection point to "end."
   * Only {@link RenrovikSpannable} text is changed.
   */
  public static void setSelectionRange(Spannable text, int start, int end) {
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable sp = (RenrovikSpannable) text;
      // The anchor is passed after the caret, so the argument order here is end, start.
      sp.updateSelection(Renrovik.getAnchor(sp.ptr), Renrovik.getCurrentPos(sp.ptr), end, start);
    }
  }


  public static int getSelectionEnd(CharSequence text) {
    int end = -1;
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable jsci = (RenrovikSpannable) text;
      end = Renrovik.getSelectionEnd(jsci.ptr);
    } else if (text instanceof Spanned) {
      Spanned sp = (Spanned) text;
      end = sp.getSpanStart(selectionEndSpan);
    }
    return end;
  }

  /**
   * Moves the caret to "index." Only {@link RenrovikSpannable} text is changed.
   */
  public static void setCaret(Spannable sp, int index) {
    if (sp instanceof RenrovikSpannable) {
      RenrovikSpannable isp = (RenrovikSpannable) sp;
      isp.setCaret(index);
    }
  }

  /**
   * Collapses the selection to the same column on the previous line.
   */
  public static boolean selectLineStart(Spannable sp, RenrovikLayout layout) {
    int offset = getCaretOffset(sp);
    int start = findLineStart(offset, layout);
    setSelectionRange(sp, start, start);
    return true;
  }

  private static int findLineStart(int offset, RenrovikLayout layout) {
    int line0 = layout.getLineForOffset(offset);
    int start = layout.getLineStart(line0);
    int line1 = Math.max(line0 - 1, 0);
    int offOut1a = layout.getLineStart(line1);
    int offOut1b = layout.getLineEnd(line1);
    // The column is capped at the target line's length, so the caret never moves past that line's
    // end. On line 0 it stays on line 0.
    int offOut1 = Math.min(layout.getColumn(start, offset), layout.getColumn(offOut1a, offOut1b));
    return layout.getOffsetForColumn(offOut1a, offOut1);
  }

  /**
   * Collapses the selection to the same column on the next line.
   */
  public static boolean selectLineEnd(Spannable sp, RenrovikLayout layout) {
    int offset = getCaretOffset(sp);
    int end = findLineEnd(offset, layout);
    setSelectionRange(sp, end, end);
    return true;
  }

  private static int findLineEnd(int offset, RenrovikLayout layout) {
    int line0 = layout.getLineForOffset(offset);
    int start = layout.getLineStart(line0);
    // The line index is capped by the line count, so on the last line the caret goes to the end.
    int line1 = Math.min(line0 + 1, Renrovik.getLineCount(layout.nativeHandle));
    int offOut1a = layout.getLineStart(line1);
    int offOut1b = layout.getLineEnd(line1);
    int offOut1 = Math.min(layout.getColumn(start, offset), layout.getColumn(offOut1a, offOut1b));
    return layout.getOffsetForColumn(offOut1a, offOut1);
  }

  /**
   * Return the offset of the caret, or -1 if the text is not a {@link RenrovikSpannable}.
   */
  public static int getCaretOffset(CharSequence text) {
    int offset = -1;
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable jsci = (RenrovikSpannable) text;
      offset = Renrovik.getCurrentPos(jsci.ptr);
    }
    return offset;
  }

  /**
   * Returns false and changes nothing unless the text is a RenrovikSpannable.
   */
  private static boolean trySetCaret(Spannable text, int offset) {
    boolean setIt = false;
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable sp = (RenrovikSpannable) text;
      sp.setCaret(offset);
      setIt = true;
    }
    return setIt;
  }

  public static boolean selectVisualStart(Spannable sp, RenrovikLayout layout) {
    int offset = layout.getVisualLineStart(getCaretOffset(sp));
    setSelectionRange(sp, offset, offset);
    return true;
  }

  public static boolean selectVisualEnd(Spannable sp, RenrovikLayout layout) {
    int offset = layout.getVisualLineEnd(getCaretOffset(sp));
    setSelectionRange(sp, offset, offset);
    return true;
  }

  public static boolean moveCaretToLineStart(Spannable sp, RenrovikLayout layout) {
    int offset = findLineStart(getCaretOffset(sp), layout);
    return trySetCaret(sp, offset);
  }

  public static boolean moveCaretToLineEnd(Spannable sp, RenrovikLayout layout) {
    int offset = findLineEnd(getCaretOffset(sp), layout);
    return trySetCaret(sp, offset);
  }

  public static boolean moveCaretToVisualStart(Spannable sp, RenrovikLayout layout) {
    int offset = layout.getVisualLineStart(getCaretOffset(sp));
    return trySetCaret(sp, offset);
  }

  public static boolean moveCaretToVisualEnd(Spannable sp, RenrovikLayout layout) {
    int offset = layout.getVisualLineEnd(getCaretOffset(sp));
    return trySetCaret(sp, offset);
  }
}
