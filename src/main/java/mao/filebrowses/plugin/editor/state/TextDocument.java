/*
 * Holds one open text file's editor state and moves its contents to and from storage on the disk
 * executor. The request methods run on the main thread: each sets loading or saving, clears error
 * and hands the work to a disk task. That task streams characters in 32K-char chunks and posts its
 * flag back to false in a finally block. Those two LiveData flags drive the bindable busy
 * property, and the setters raise data-binding change events only when a value really changes. On
 * a detected load, the charset found is fed back through setEncoding on the main thread.
 */
package mao.filebrowses.plugin.editor.state;

import android.net.Uri;

import androidx.databinding.BaseObservable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import renrovik.commons.text.RenrovikSpannable;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.BaseApp;
import app.util.AppExecutors;

import org.tallafen.path.VfsPath;

public final class TextDocument extends BaseObservable {

  /**
   * Receives decoded text chunk by chunk; the same array is refilled on the next call, so an
   * implementation must copy or consume chars[offset, offset+count) before returning.
   */
  public interface TextLoader {
    void load(char[] chars, int offset, int count);
  }

  /**
   * Written by the disk thread and cleared by the requesters on the caller's thread; volatile so a
   * reset is seen by the worker. The page reads it when loading or saving ends.
   */
  public volatile Exception error;

  public VfsPath file;
  public boolean busy;

  public boolean dirty;
  public String syntax;
  public String encoding;

  public final MutableLiveData<EditorViewModel.PendingEvent> events = new MutableLiveData<>();
  public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
  public final MutableLiveData<Boolean> saving = new MutableLiveData<>();
  public boolean selected;
  public boolean canRedo;
  public boolean canUndo;

  private static final AppExecutors executors = BaseApp.getExecutors();

  /**
   * observeForever ties the observers to no lifecycle, so they stay registered for as long as both
   * LiveData objects live.
   */
  public TextDocument(VfsPath file) {
    this.file = file;
    // auto update busy state
    Observer<Boolean> listener = this::updateBusy;
    // Both loading and saving feed one busy flag, which stays on while either of them runs.
    loading.observeForever(listener);
    saving.observeForever(listener);
  }

  private void updateBusy(Boolean changed) {
    // Busy stays on while loading or saving runs, whichever of the two changed.
    boolean busy = Boolean.TRUE.equals(loading.getValue()) || Boolean.TRUE.equals(saving.getValue());
    if (this.busy != busy) {
      this.busy = busy;
      notifyPropertyChanged(1);
    }
  }

  /**
   * ICU reads a prefix of the stream to guess the charset and then rewinds it, which is why mark
   * support is needed and why the caller can go on to read the same stream from its start. A match
   * with confidence 50 or less, on ICU's 0 to 100 scale, falls back to UTF-8; e.g. a guess scored
   * 42 yields "UTF-8".
   */
  private static String detectCharset(InputStream in) throws IOException {
    CharsetDetector detector = new CharsetDetector();
    if (!in.markSupported()) {
      in = new BufferedInputStream(in); // detector needs mark support
    }
    detector.setText(in);
    CharsetMatch match = detector.detect();
    if (match != null && match.getConfidence() > 50) {
      return match.getName();
    }
    return "UTF-8"; // fallback
  }

  /**
   * Decodes with the given charset name and passes each chunk to the loader until end of stream;
   * the reader is not closed here, and the caller's try-with-resources closes the underlying
   * stream.
   */
  private static void readInto(TextLoader loader, InputStream in, String charset) throws IOException {
    Reader reader = new BufferedReader(new InputStreamReader(in, charset));
    char[] chars = new char[32 * 1024];
    int len;
    while ((len = reader.read(chars, 0, chars.length)) != -1) {
      loader.load(chars, 0, len);
    }
  }

  private void writeText(RenrovikSpannable text) {
    // Reads the buffer back as bytes in the spannable's own charset and re-encodes them in the
    // document's current encoding, so a save keeps the encoding found or set at load time.
    try (Reader reader = new InputStreamReader(text.new ContentInputStream(text.document), RenrovikSpannable.CHARSET);
         Writer writer = new BufferedWriter(new OutputStreamWriter(file.openOutputStream(), encoding))) {
      char[] chars = new char[32 * 1024];
      int len;
      while ((len = reader.read(chars, 0, chars.length)) != -1) {
        writer.write(chars, 0, len);
      }
    } catch (IOException e) {
      error = e;
    } finally {
      // The commit runs only after a whole write, and saving is always cleared, so busy cannot
      // stay stuck on.
      if (error == null) file.commit();
      saving.postValue(false);
    }
  }

  /**
   * Reads from a content URI through the current activity's resolver instead of the file,
   * detecting its charset the same way as readWithDetection; the encoding update is queued to the
   * main thread because setEncoding fires binding notifications.
   */
  private void loadFromUri(Uri source, TextLoader loader) {
    try (InputStream in = new BufferedInputStream(BaseActivity.currentActivity.getContentResolver().openInputStream(source))) {
      String charset = detectCharset(in);
      readInto(loader, in, charset);
      executors.mainThread.execute(() -> setEncoding(charset));
    } catch (IOException e) {
      error = e;
    } finally {
      // Loading is cleared even on failure; the error is left in the error field.
      loading.postValue(false);
    }
  }

  /**
   * Decodes with the encoding already stored on the document, with no detection.
   */
  private void readWithEncoding(TextLoader loader) {
    try (InputStream in = file.openInputStream()) {
      readInto(loader, in, encoding);
    } catch (IOException e) {
      error = e;
    } finally {
      loading.postValue(false);
    }
  }

  private void readWithDetection(TextLoader loader) {
    try (InputStream in = new BufferedInputStream(file.openInputStream())) {
      String charset = detectCharset(in);
      readInto(loader, in, charset);
      executors.mainThread.execute(() -> setEncoding(charset));
    } catch (IOException e) {
      error = e;
    } finally {
      loading.postValue(false);
    }
  }

  public final void setSyntax(String syntax) {
    if (syntax != null && !syntax.equals(this.syntax)) {
      this.syntax = syntax;
      notifyPropertyChanged(10);
    }
  }

  /**
   * Must be called on the main thread, since LiveData.setValue is main-thread only; saving is set
   * before the task is queued so busy is on before the worker can clear it.
   */
  public final void requestSave(RenrovikSpannable data) {
    saving.setValue(true);
    error = null; // reset error on save

    executors.diskIO.execute(() -> writeText(data));
  }

  public final void requestLoad(TextLoader loader) {
    // Dirty is cleared first because the content is about to be replaced from storage.
    setDirty(false);
    loading.setValue(true);
    error = null; // reset error on load

    executors.diskIO.execute(() -> readWithEncoding(loader));
  }

  public final void requestDetectedLoad(TextLoader loader) {
    setDirty(false);
    loading.setValue(true);
    error = null;

    executors.diskIO.execute(() -> readWithDetection(loader));
  }

  public final void requestUriLoad(TextLoader loader, Uri source) {
    setDirty(false);
    loading.setValue(true);
    error = null;

    executors.diskIO.execute(() -> loadFromUri(source, loader));
  }

  public final void setCanUndo(boolean canUndo) {
    if (this.canUndo != canUndo) {
      this.canUndo = canUndo;
      notifyPropertyChanged(15);
    }
  }

  public final String getDisplayName() {
    // A modified "notes.txt", for example, shows as "notes.txt*".
    return dirty ? file.name + '*' : file.name;
  }

  public final void setEncoding(String encoding) {
    // A null encoding is ignored, so a previously set value stays.
    if (encoding == null) return;

    if (!encoding.equals(this.encoding)) {
      this.encoding = encoding;
      notifyPropertyChanged(49);
    }
  }

  public final void setCanRedo(boolean canRedo) {
    if (this.canRedo != canRedo) {
      this.canRedo = canRedo;
      notifyPropertyChanged(33);
    }
  }

  public final void setSelected(boolean selected) {
    if (this.selected != selected) {
      this.selected = selected;
      notifyPropertyChanged(62);
    }
  }

  public final void setDirty(boolean dirty) {
    if (this.dirty != dirty) {
      this.dirty = dirty;
      notifyPropertyChanged(51);
      notifyPropertyChanged(39);
    }
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    return file.isSamePath(((TextDocument) obj).file);
  }

  @Override
  public final int hashCode() {
    return file.hashCode();
  }
}
