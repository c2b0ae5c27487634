package renrovik.commons.text;

import android.jscintilla.Renrovik;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;

public final class RenrovikSelection {

  /**
   * Returns -1 when the text is neither a RenrovikSpannable nor Spanned.
   */
  public static int getSelectionStart(CharSequence text) {
    int start = -1;
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable spannable = (RenrovikSpannable) text;
      start = Renrovik.getSelectionStart(spannable.nativeHandle);
    } else if (text instanceof Spanned) {
      Spanned spanned = (Spanned) text;
      start = spanned.getSpanStart(Selection.SELECTION_START);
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
      RenrovikSpannable spannable = (RenrovikSpannable) text;
      // The anchor is passed after the caret, so the argument order here is end, start.
      spannable.updateSelection(Renrovik.getAnchor(spannable.nativeHandle), Renrovik.getCurrentPos(spannable.nativeHandle), end, start);
    }
  }


  public static int getSelectionEnd(CharSequence text) {
    int end = -1;
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable spannable = (RenrovikSpannable) text;
      end = Renrovik.getSelectionEnd(spannable.nativeHandle);
    } else if (text instanceof Spanned) {
      Spanned spanned = (Spanned) text;
      end = spanned.getSpanStart(Selection.SELECTION_END);
    }
    return end;
  }

  /**
   * Moves the caret to "index." Only {@link RenrovikSpannable} text is changed.
   */
  public static void setCaret(Spannable sp, int index) {
    if (sp instanceof RenrovikSpannable) {
      RenrovikSpannable spannable = (RenrovikSpannable) sp;
      spannable.setCaret(index);
    }
  }

  /**
   * Collapses the selection to the same column on the previous line.
   */
  public static boolean moveUp(Spannable sp, RenrovikLayout layout) {
    int offset = getCaretOffset(sp);
    int start = findOffsetAbove(offset, layout);
    setSelectionRange(sp, start, start);
    return true;
  }

  private static int findOffsetAbove(int offset, RenrovikLayout layout) {
    int line = layout.getLineForOffset(offset);
    int start = layout.getLineStart(line);
    int targetLine = Math.max(line - 1, 0);
    int targetStart = layout.getLineStart(targetLine);
    int targetEnd = layout.getLineEnd(targetLine);
    // The column is capped at the target line's length, so the caret never moves past that line's
    // end. On line 0 it stays on line 0.
    int column = Math.min(layout.getColumn(start, offset), layout.getColumn(targetStart, targetEnd));
    return layout.getOffsetForColumn(targetStart, column);
  }

  /**
   * Collapses the selection to the same column on the next line.
   */
  public static boolean moveDown(Spannable sp, RenrovikLayout layout) {
    int offset = getCaretOffset(sp);
    int end = findOffsetBelow(offset, layout);
    setSelectionRange(sp, end, end);
    return true;
  }

  private static int findOffsetBelow(int offset, RenrovikLayout layout) {
    int line = layout.getLineForOffset(offset);
    int start = layout.getLineStart(line);
    // The line index is capped by the line count, so on the last line the caret goes to the end.
    int targetLine = Math.min(line + 1, Renrovik.getLineCount(layout.nativeHandle));
    int targetStart = layout.getLineStart(targetLine);
    int targetEnd = layout.getLineEnd(targetLine);
    int column = Math.min(layout.getColumn(start, offset), layout.getColumn(targetStart, targetEnd));
    return layout.getOffsetForColumn(targetStart, column);
  }

  /**
   * Return the offset of the caret, or -1 if the text is not a {@link RenrovikSpannable}.
   */
  public static int getCaretOffset(CharSequence text) {
    int offset = -1;
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable spannable = (RenrovikSpannable) text;
      offset = Renrovik.getCurrentPos(spannable.nativeHandle);
    }
    return offset;
  }

  /**
   * Returns false and changes nothing unless the text is a RenrovikSpannable.
   */
  private static boolean trySetCaret(Spannable text, int offset) {
    boolean setIt = false;
    if (text instanceof RenrovikSpannable) {
      RenrovikSpannable spannable = (RenrovikSpannable) text;
      spannable.setCaret(offset);
      setIt = true;
    }
    return setIt;
  }

  public static boolean moveLeft(Spannable sp, RenrovikLayout layout) {
    int offset = layout.getOffsetToLeftOf(getCaretOffset(sp));
    setSelectionRange(sp, offset, offset);
    return true;
  }

  public static boolean moveRight(Spannable sp, RenrovikLayout layout) {
    int offset = layout.getOffsetToRightOf(getCaretOffset(sp));
    setSelectionRange(sp, offset, offset);
    return true;
  }

  public static boolean extendUp(Spannable sp, RenrovikLayout layout) {
    int offset = findOffsetAbove(getCaretOffset(sp), layout);
    return trySetCaret(sp, offset);
  }

  public static boolean extendDown(Spannable sp, RenrovikLayout layout) {
    int offset = findOffsetBelow(getCaretOffset(sp), layout);
    return trySetCaret(sp, offset);
  }

  public static boolean extendLeft(Spannable sp, RenrovikLayout layout) {
    int offset = layout.getOffsetToLeftOf(getCaretOffset(sp));
    return trySetCaret(sp, offset);
  }

  public static boolean extendRight(Spannable sp, RenrovikLayout layout) {
    int offset = layout.getOffsetToRightOf(getCaretOffset(sp));
    return trySetCaret(sp, offset);
  }
}
