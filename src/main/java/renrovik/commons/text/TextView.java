package renrovik.commons.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.jscintilla.Renrovik;
import android.jscintilla.RenrovikNative;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TabStopSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import mao.commons.text.keymap.DefaultInputHandler;
import mao.commons.text.keymap.InputHandler;

/**
 * The editor view: an Android EditText whose text is a {@link RenrovikSpannable} kept by the
 * engine handle nativeHandle. Wrap, line numbers and the tab width are shown by the view; fold and
 * cursor blink are kept as set.
 */
public class TextView extends android.widget.EditText {
  /** The engine handle shared by the view, its buffer and its layout. */
  public final long nativeHandle;

  /** The text, made by the editable factory each time the text is set. */
  public RenrovikSpannable buffer;

  public boolean touchFocusSelected;
  public boolean fastScrollActive;

  private final RenrovikLayout layout;
  private final InputHandler inputHandler = DefaultInputHandler.getInstance();
  private final TextPaint lineNumberPaint;
  private boolean showLineNumber;
  private boolean fold;
  private boolean blinkCursor = true;
  private int gutterWidth;
  private int tabWidth;

  public TextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The engine gets the framework's default editable, since the factory below is not set yet.
    nativeHandle = Renrovik.create(getEditableText());
    layout = new RenrovikLayout(this);
    // The page loads its document again, so the view saves no text: a restored text would
    // replace the buffer the page writes to.
    setSaveEnabled(false);
    setEditableFactory(new Editable.Factory() {
      @Override
      public Editable newEditable(CharSequence source) {
        // Each setText replaces buffer, so anyone still holding an older buffer has stale text.
        return buffer = new RenrovikSpannable(nativeHandle, source);
      }
    });
    // Runs the text through the new factory, so buffer is set once construction ends.
    setText(getText());
    // Copied from the text paint so the numbers match the text size; the color and alignment set
    // next affect only the numbers.
    lineNumberPaint = new TextPaint(getPaint());
    lineNumberPaint.setColor(Color.GRAY);
    lineNumberPaint.setTextAlign(Paint.Align.RIGHT);
  }

  public long getNativeHandle() {
    return nativeHandle;
  }

  public RenrovikLayout getRenrovikLayout() {
    return layout;
  }

  /** The width of the widest line. */
  public int getMaxScrollRight() {
    Layout textLayout = getLayout();
    float width = 0;
    // Before the first layout, getLayout is null and the width is 0.
    for (int i = 0; textLayout != null && i < textLayout.getLineCount(); i++) {
      width = Math.max(width, textLayout.getLineWidth(i));
    }
    return (int) Math.ceil(width);
  }

  /** Moves the caret a page up or down, extending the selection if asked, and scrolls with it. */
  public boolean pageScroll(boolean up, boolean extendSelection) {
    Layout textLayout = getLayout();
    // One page is the height the text can show inside the padding.
    int page = getHeight() - getTotalPaddingTop() - getTotalPaddingBottom();
    int caret = getSelectionEnd();
    // One page above or below the caret's line top; getLineForVertical clamps to the first or last
    // line.
    int line = textLayout.getLineForVertical(
        textLayout.getLineTop(textLayout.getLineForOffset(caret)) + (up ? -page : page));
    // The caret keeps its horizontal position on the new line.
    int offset = textLayout.getOffsetForHorizontal(line, textLayout.getPrimaryHorizontal(caret));
    if (extendSelection) {
      RenrovikSelection.setCaret(buffer, offset);
    } else {
      RenrovikSelection.setSelection(buffer, offset);
    }
    // The bottom stops at the end of the text, and max with 0 covers text shorter than a page.
    // Example: height 1000, page 400, scrollY 800 gives min(1200, 600) = 600.
    int scrollY = Math.min(getScrollY() + (up ? -page : page), textLayout.getHeight() - page);
    ScrollUtils.scrollToClamped(this, getScrollX(), Math.max(scrollY, 0));
    return true;
  }

  public void selectWordAt(int offset) {
    RenrovikSelection.setSelectionRange(buffer, Renrovik.wordStartPosition(nativeHandle, offset),
        Renrovik.wordEndPosition(nativeHandle, offset));
  }

  /** 0 scrolls long lines sideways; word, char and whitespace wrap (1 to 3) break them. */
  public void setWrapMode(int mode) {
    Renrovik.setWrapMode(nativeHandle, mode);
    // Only mode 0 scrolls sideways; the wrap modes keep lines within the width.
    setHorizontallyScrolling(mode == 0);
  }

  public void setFold(boolean fold) {
    this.fold = fold;
  }

  public void setShowLineNumber(boolean show) {
    showLineNumber = show;
    invalidate();
  }

  public void setBlinkCursor(boolean blink) {
    blinkCursor = blink;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Keys the handler does not claim, or does not consume, go to the Android EditText.
    if (inputHandler.handlesKey(keyCode) && inputHandler.onKeyDown(this, buffer, keyCode, event)) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    return inputHandler.onGenericMotion(this, event) || super.onGenericMotionEvent(event);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Applied before drawing, so a tab width changed in the engine shows in this frame.
    applyTabWidth();
    // The line numbers take a gutter in the left padding, as wide as the largest number needs.
    int width = showLineNumber
        ? (int) Math.ceil(lineNumberPaint.measureText(" " + Renrovik.getLineCount(nativeHandle) + " ")) : 0;
    if (width != gutterWidth) {
      // The old gutter is taken off first, so the rest of the left padding stays what the owner
      // set.
      setPadding(getPaddingLeft() - gutterWidth + width, getPaddingTop(), getPaddingRight(), getPaddingBottom());
      gutterWidth = width;
    }
    super.onDraw(canvas);
    if (showLineNumber) {
      drawLineNumbers(canvas);
    }
  }

  /** Numbers the first visual line of each document line in sight. */
  private void drawLineNumbers(Canvas canvas) {
    Layout textLayout = getLayout();
    int first = textLayout.getLineForVertical(getScrollY());
    int last = textLayout.getLineForVertical(getScrollY() + getHeight());
    // previous is the document line of the visual line just above the first in sight, so a wrapped
    // continuation at the top gets no number.
    int previous = first > 0 ? Renrovik.lineFromPosition(nativeHandle, textLayout.getLineStart(first - 1)) : -1;
    // Right edge of the numbers is one space left of where text starts, in scrolled canvas
    // coordinates.
    float right = getScrollX() + getPaddingLeft() - lineNumberPaint.measureText(" ");
    for (int i = first; i <= last; i++) {
      int line = Renrovik.lineFromPosition(nativeHandle, textLayout.getLineStart(i));
      if (line != previous) {
        canvas.drawText(String.valueOf(line + 1), right,
            getExtendedPaddingTop() + textLayout.getLineBaseline(i), lineNumberPaint);
      }
      previous = line;
    }
  }

  /** Sets tab stops every tab width (in spaces) once the engine's tab width has changed. */
  private void applyTabWidth() {
    int width = RenrovikNative.getTabWidth(nativeHandle);
    // tabWidth starts at 0, so the first draw with a buffer sets stops unless the engine's width
    // is 0.
    if (width == tabWidth || buffer == null) {
      return;
    }
    tabWidth = width;
    // The old stops are removed first, or each change would add 40 more.
    for (TabStopSpan span : buffer.getSpans(0, buffer.length(), TabStopSpan.class)) {
      buffer.removeSpan(span);
    }
    float stop = width * getPaint().measureText(" ");
    // Example: tab width 4 and a 10 px space give stops at 40, 80, up to 1600 px; tabs past the
    // 40th fall back to the layout's default stops.
    for (int i = 1; i <= 40; i++) {
      buffer.setSpan(new TabStopSpan.Standard((int) (i * stop)), 0, buffer.length(),
          Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
  }
}
