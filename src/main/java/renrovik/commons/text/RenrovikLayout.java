package renrovik.commons.text;

import android.jscintilla.Renrovik;
import android.text.Layout;

/**
 * Geometry of a {@link TextView} in document lines: lines and positions come from the engine,
 * heights from the view's Android layout.
 */
public final class RenrovikLayout {
  public final long nativeHandle;
  private final TextView view;

  RenrovikLayout(TextView view) {
    this.view = view;
    // The layout reads the same engine document as the view.
    this.nativeHandle = view.nativeHandle;
  }

  public int getLineForVertical(int vertical) {
    Layout layout = view.getLayout();
    // Vertical position gives a visual line, whose start offset gives the document line; with
    // wrap, several visual lines share one document line.
    return getLineForOffset(layout.getLineStart(layout.getLineForVertical(vertical)));
  }

  /** The top of a document line; a line after the last one starts at the bottom of the text. */
  public int getLineTop(int line) {
    Layout layout = view.getLayout();
    // Lines at or past the count have no start position to look up.
    if (line >= Renrovik.getLineCount(nativeHandle)) {
      return layout.getHeight();
    }
    // The top of the document line is the top of its first visual line.
    return layout.getLineTop(layout.getLineForOffset(getLineStart(line)));
  }

  public int getHeight() {
    return view.getLayout().getHeight();
  }

  public int getLineForOffset(int offset) {
    return Renrovik.lineFromPosition(nativeHandle, offset);
  }

  public int getLineStart(int line) {
    return Renrovik.positionFromLine(nativeHandle, line);
  }

  /** The end of the line before its end-of-line characters. */
  public int getLineEnd(int line) {
    return Renrovik.getLineEndPosition(nativeHandle, line);
  }

  /** The number of characters from lineStart to offset. */
  public int getColumn(int lineStart, int offset) {
    return Renrovik.countCharacters(nativeHandle, lineStart, offset);
  }

  public int getOffsetForColumn(int lineStart, int column) {
    return Renrovik.positionRelative(nativeHandle, lineStart, column);
  }

  /** The offset one visual step left of offset, as the left arrow moves. */
  public int getOffsetToLeftOf(int offset) {
    return view.getLayout().getOffsetToLeftOf(offset);
  }

  /** The offset one visual step right of offset. */
  public int getOffsetToRightOf(int offset) {
    return view.getLayout().getOffsetToRightOf(offset);
  }
}
