package renrovik.commons.text;

import android.content.Context;
import android.jscintilla.Renrovik;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The editable editor view: undo and redo, find and replace through the engine's target, and
 * text watchers kept in a list the owner may change.
 */
public class EditText extends TextView {
  /** Set while the selection is the match the last find selected. */
  public boolean matchFound;

  /** Told of every change of the text; null until the first is added. */
  public List<TextWatcher> watchers;

  private boolean searchActive;

  public EditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    // One listener forwards to whatever the watchers list holds, so the owner can change the list
    // without registering again.
    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (watchers != null) {
          // With the ArrayList addWatcher makes, adding or removing a watcher from inside a
          // callback throws ConcurrentModificationException.
          for (TextWatcher watcher : watchers) watcher.beforeTextChanged(s, start, count, after);
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (watchers != null) {
          for (TextWatcher watcher : watchers) watcher.onTextChanged(s, start, before, count);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (watchers != null) {
          for (TextWatcher watcher : watchers) watcher.afterTextChanged(s);
        }
      }
    });
  }

  public void addWatcher(TextWatcher watcher) {
    if (watchers == null) {
      watchers = new ArrayList<>();
    }
    watchers.add(watcher);
  }

  public void undo() {
    Renrovik.undo(nativeHandle);
  }

  public void redo() {
    Renrovik.redo(nativeHandle);
  }

  /**
   * Finds text after the selection, or before it when backwards, with the Renrovik search flags,
   * and selects the match. Returns the match start, or -1.
   */
  public int find(String text, int flags, boolean backwards) {
    Renrovik.setSearchFlags(nativeHandle, flags);
    if (backwards) {
      // The target runs from the selection start down to 0, end before start, for a backward
      // search.
      Renrovik.setTargetRange(nativeHandle, Renrovik.getSelectionStart(nativeHandle), 0);
    } else {
      Renrovik.setTargetRange(nativeHandle, Renrovik.getSelectionEnd(nativeHandle), buffer.length());
    }
    final int position = Renrovik.searchInTarget(nativeHandle, text);
    if (position != -1) {
      // The caret goes to the match end and the anchor to its start, so the next forward search
      // begins after this match.
      Renrovik.setSelection(nativeHandle, Renrovik.getTargetEnd(nativeHandle), position);
    }
    // Set after the selection moves, because onSelectionChanged clears the flag.
    matchFound = position != -1;
    return position;
  }

  /**
   * Finds text between start and end with the search flags last set, leaving the match as the
   * target. Returns the match start, or -1.
   */
  public int findInRange(String text, int start, int end) {
    // The search flags are whatever find set last.
    Renrovik.setTargetRange(nativeHandle, start, end);
    return Renrovik.searchInTarget(nativeHandle, text);
  }

  public void clearSearchState() {
    matchFound = false;
  }

  public void setSearchActive(boolean active) {
    searchActive = active;
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);
    // any other selection is no longer the match
    matchFound = false;
  }
}
