package renrovik.commons.text;

import android.jscintilla.Renrovik;
import android.text.Selection;
import android.text.SpannableStringBuilder;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The text of a {@link TextView}: the document of the engine handle nativeHandle, which answers its
 * selection and character boundaries.
 */
public class RenrovikSpannable extends SpannableStringBuilder {
  /** Charset of the bytes a ContentInputStream gives. */
  public static final Charset CHARSET = StandardCharsets.UTF_8;

  public final long nativeHandle;

  /** The document a ContentInputStream reads: this text. */
  public final CharSequence document = this;

  public RenrovikSpannable(long nativeHandle, CharSequence source) {
    super(source);
    this.nativeHandle = nativeHandle;
    // Every buffer the editable factory makes attaches to the same handle, replacing the text the
    // engine saw before.
    Renrovik.attach(nativeHandle, this);
  }

  /** Appends as the engine's append does: the selection stays where it was. */
  @Override
  public SpannableStringBuilder append(CharSequence text) {
    // Both are -1 when there is no selection, and then nothing is restored.
    int anchor = Selection.getSelectionStart(this);
    int caret = Selection.getSelectionEnd(this);
    super.append(text);
    if (anchor >= 0) {
      // A caret at the end would otherwise follow the appended text to the new end.
      Selection.setSelection(this, anchor, caret);
    }
    return this;
  }

  /**
   * Moves the selection from oldAnchor..oldCaret to newAnchor..newCaret; an unchanged selection
   * is left as it is.
   */
  public void updateSelection(int oldAnchor, int oldCaret, int newCaret, int newAnchor) {
    // The engine's setSelection takes the caret before the anchor.
    if (oldAnchor != newAnchor || oldCaret != newCaret) {
      Renrovik.setSelection(nativeHandle, newCaret, newAnchor);
    }
  }

  /** Moves the caret and keeps the anchor. */
  public void setCaret(int offset) {
    Renrovik.setCurrentPos(nativeHandle, offset);
  }

  /** The character boundary before offset (direction -1) or after it (1). */
  public int getCharBoundary(int offset, int direction) {
    return direction < 0 ? Renrovik.positionBefore(nativeHandle, offset) : Renrovik.positionAfter(nativeHandle, offset);
  }

  /** The content of a document as CHARSET bytes, as it was when the stream was made. */
  public class ContentInputStream extends ByteArrayInputStream {
    public ContentInputStream(CharSequence document) {
      // The bytes are copied now, so later edits are not seen. Offsets in the stream count bytes:
      // "é" is one char but two bytes.
      super(document.toString().getBytes(CHARSET));
    }
  }
}
