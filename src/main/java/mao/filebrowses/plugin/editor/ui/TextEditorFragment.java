/*
 * Hosts one tab of the text editor. On attach it finds or creates the TextDocument for its file
 * path in the activity's EditorViewModel. On view creation it observes that document's loading,
 * saving and events LiveData. Loaded text arrives in chunks through chunkListener, and each chunk
 * is posted to uiHandler, so the Editable is appended on the main thread whatever thread delivers
 * the chunk. Undo, find, replace, save, encoding and lexer commands arrive as PendingEvent objects
 * and act on the native editor handle. A TextWatcher keeps canUndo, canRedo and dirty in sync, but
 * it is attached only outside loading, so loaded text never marks the document dirty.
 */
package mao.filebrowses.plugin.editor.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.jscintilla.Renrovik;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import renrovik.commons.text.EditText;
import renrovik.commons.text.RenrovikSelection;
import renrovik.commons.text.RenrovikSpannable;

import app.util.Preconditions;

import mao.filebrowses.R;
import mao.filebrowses.binding.EditTextProgressBinding;
import mao.filebrowses.plugin.editor.EditorPrefs;
import mao.filebrowses.plugin.editor.state.EditorViewModel;
import mao.filebrowses.plugin.editor.state.TextDocument;
import mao.filebrowses.plugin.editor.syntax.SyntaxHighlighter;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.viewmodel.ViewModels;

import org.tallafen.path.VfsPath;

/**
 * UI of single text file editor.
 */
public final class TextEditorFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private EditTextProgressBinding binding;
    private EditorViewModel viewModel;
    public VfsPath filePath;
    private TextDocument document;
    private Editable editable;
    private SharedPreferences prefs;

    /**
     * Set by a save event and read when that save ends, to decide whether the tab closes as well.
     */
    private boolean closeAfterSave;

    // appends loaded text chunks on the main thread
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // what 1 marks a text chunk, as sent by appendText.
            if (msg.what == 1)
                editable.append((String)msg.obj);
        }
    };

    private final TextDocument.TextLoader chunkListener = this::appendText;

    /**
     * This watcher is added once loading has finished and removed when a new load starts.
     *
     * @see #onLoadingChanged(Boolean)
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change once attached, including undo and redo themselves, so the
            // flags are read again from the native buffer each time.
            final EditText editor = binding.editText;

            // sync the document state with the editor
            document.setCanUndo(Renrovik.canUndo(editor.nativeHandle));
            document.setCanRedo(Renrovik.canRedo(editor.nativeHandle));

            // Set dirty flag on any modification.
            document.setDirty(true);
        }
    };

    /**
     * Create new instance
     */
    public static TextEditorFragment newInstance(VfsPath filePath) {
        final Bundle args = new Bundle();
        args.putParcelable("file_path_key", filePath);
        final TextEditorFragment fragment = new TextEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * saving is true while a save runs and false once it ends; null is ignored.
     */
    private void onSaveFinished(Boolean saving) {
        if (null == saving) return;
        // A failed save shows its error and keeps the changes and the tab.
        if (!saving && null != document.error) {
            BaseApp.showToast(document.error.getMessage());
            return;
        }

        // False means the save has ended; true, posted when it starts, leaves the dirty flag and
        // tab as they are.
        if (!saving) {
            document.setDirty(false);
            BaseApp.showToast(getString(R.string.text_saved, document.file.name));

            // The tab closes only after a save that succeeded and was requested with a nonzero
            // flags value.
            if (closeAfterSave)
                viewModel.closeTab(document.file);
        }
    }

    /**
     * Dispatches each PendingEvent by its kind; null is ignored.
     */
    private void handleEvent(EditorViewModel.PendingEvent event) {
        if (null == event) return;

        final EditText editor = binding.editText;

        switch (event.kind) {
            case 1: // undo
                editor.undo();
                break;

            case 2: // redo
                editor.redo();
                break;

            case 3: // find
                // find returns -1 when nothing matches; its last argument is true only for find
                // previous.
                final int index = editor.find(event.text, event.flags, false);
                if (-1 == index) {
                    BaseApp.showToast(getString(R.string.not_found));
                }
                break;

            case 4: // find previous
                final int previousIndex = editor.find(event.text, event.flags, true);
                if (-1 == previousIndex) {
                    BaseApp.showToast(getString(R.string.not_found));
                }
                break;

            case 5: { // replace the current match, then find the next one
                final String text = event.text;
                final String replacement = event.replacement;
                final int flags = event.flags;
                final int selectionStart = editor.getSelectionStart();
                // If the selection is not a current match, the caret is collapsed to the selection
                // start and the search runs from there, so the next match after it is the one
                // replaced.
                if (!editor.matchFound) {
                    RenrovikSelection.setSelection(editor.buffer, selectionStart);
                    editor.find(text, flags, false);
                }
                if (editor.matchFound) {
                    final int start = editor.getSelectionStart();
                    final int end = editor.getSelectionEnd();
                    // The matched selection becomes the target, and the replace call returns the
                    // inserted length. The new selection then covers exactly the replacement:
                    // start 10 with a 3-char replacement selects 10 to 13.
                    Renrovik.setTargetRange(editor.nativeHandle, start, end);
                    // 0x200000: regular expression search
                    final int replacedLength = (flags & 0x200000) == 0x200000
                            ? Renrovik.replaceTargetRegex(editor.nativeHandle, replacement)
                            : Renrovik.replaceTarget(editor.nativeHandle, replacement);
                    RenrovikSelection.setSelectionRange(editor.buffer, start, replacedLength + start);
                    // Cleared after replacing, and the find below moves the selection to the next
                    // match.
                    editor.matchFound = false;
                }
                editor.find(text, flags, false);
                break;
            }

            case 6: { // replace all
                final String text = event.text;
                final String replacement = event.replacement;
                final int flags = event.flags;
                // length tracks the text length as replacements change it, so the search range
                // stays correct without reading the buffer again.
                int length = editor.buffer.length();
                // 0x200000: regular expression search
                final boolean regex = (flags & 0x200000) == 0x200000;
                // The flags are set once, before the loop, for every findInRange call.
                Renrovik.setSearchFlags(editor.nativeHandle, flags);
                int position = editor.findInRange(text, 0, length);
                int count;
                if (position != -1 && position <= length) {
                    // All replacements are grouped into one undo action, so a single undo reverts
                    // them all.
                    Renrovik.beginUndoAction(editor.nativeHandle);
                    count = 0;
                    int next = position;
                    while (position != -1) {
                        // The matched length is measured before replacing, so length and the next
                        // start can be adjusted. A 3-char match at 10, replaced by 5 chars in a
                        // 100-char text, gives length 102 and next 15.
                        final int targetLength = Renrovik.getTargetEnd(editor.nativeHandle) - Renrovik.getTargetStart(editor.nativeHandle);
                        final int replacedLength;
                        if (regex) {
                            replacedLength = Renrovik.replaceTargetRegex(editor.nativeHandle, replacement);
                        } else {
                            replacedLength = Renrovik.replaceTarget(editor.nativeHandle, replacement);
                        }
                        length += replacedLength - targetLength;
                        next = position + replacedLength;
                        // zero-length match
                        if (targetLength <= 0)
                            next = Renrovik.positionAfter(editor.nativeHandle, next);
                        // Stops once the next start reaches the end of the text, where nothing is
                        // left to search.
                        if (next >= length) {
                            position = -1;
                        } else {
                            position = editor.findInRange(text, next, length);
                        }
                        count++;
                    }
                    // The caret lands after the last replacement.
                    RenrovikSelection.setSelectionRange(editor.buffer, next, next);
                    Renrovik.endUndoAction(editor.nativeHandle);
                } else {
                    count = 0;
                }
                if (-1 != count) {
                    BaseApp.showToast(getString(R.string.replacement_count, count));
                } else {
                    BaseApp.showToast(getString(R.string.not_found));
                }
                break;
            }

            case 8: // change encoding
                // The encoding is set first so the reload decodes with it. The load then clears
                // and refills the editor through onLoadingChanged.
                document.setEncoding(event.text);
                document.requestLoad(chunkListener);
                break;

            case 7:
                break;

            case 9: // save
                // A nonzero flags value asks to close the tab once the save ends.
                closeAfterSave = 0 != event.flags;
                // Assumes the editor's Editable is a RenrovikSpannable.
                document.requestSave((RenrovikSpannable)editable);
                break;

            case EditorViewModel.PendingEvent.OPEN: // load from uri
                document.requestUriLoad(chunkListener, event.uri);
                break;

            case 11: // clear search panel
                editor.clearSearchState();
                editor.setSearchActive(false);
                break;

            case 12: // lexer changed
                if (!TextUtils.isEmpty(event.text)) {
                    // applyLexerByName returns the lexer actually applied, which the document
                    // records, and invalidate redraws with the new styling.
                    final String applied = SyntaxHighlighter.applyLexerByName(editor, event.text);
                    document.setSyntax(applied);
                    editor.invalidate();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Append text part
     */
    private void appendText(char[] array, int offset, int count) {
        // The chunk is copied into a String before posting, so the handler never reads the array
        // later.
        final String text = new String(array, offset, count);
        uiHandler.obtainMessage(1, text).sendToTarget();
    }

    /**
     * Called with true when loading starts and with false when it ends.
     */
    private void onLoadingChanged(Boolean loading) {
        if (null == loading) return;
        if (loading) {
            // pick the lexer from the file name before loading
            document.setSyntax(
                    SyntaxHighlighter.applyLexerForFile(binding.editText, document.file.name));

            // remove watcher for incoming text
            final EditText editor = binding.editText;
            // Detaching the watcher before clearing keeps both the clear and the incoming chunks
            // from setting the dirty flag or the undo state.
            if (editor.watchers != null) {
                final int index = editor.watchers.indexOf(textWatcher);
                if (index >= 0)
                    editor.watchers.remove(index);
            }

            editable.clear();

        } else {
            final EditText editor = binding.editText;
            if (null != document.error)
                BaseApp.showToast(document.error.getMessage());
            // Drops the undo history so the loaded text itself cannot be undone.
            Renrovik.emptyUndoBuffer(editor.nativeHandle);

            // a fresh load has nothing to undo or redo
            document.setCanUndo(false);
            document.setCanRedo(false);
            document.setDirty(false);

            // enable watcher
            editor.addWatcher(textWatcher);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(
                inflater, R.layout.text_editor_page, container, false);

        final EditText editor = binding.editText;
        // This is the buffer that uiHandler appends to and that a save reads.
        editable = editor.getEditableText();

        // set preferences for once
        EditorPrefs.applyAll(editor, prefs);

        binding.setEditorItem(document);

        // Observers are tied to this view, so they stop when it is destroyed.
        document.loading.observe(getViewLifecycleOwner(), this::onLoadingChanged);
        document.saving.observe(getViewLifecycleOwner(), this::onSaveFinished);
        document.events.observe(getViewLifecycleOwner(), this::handleEvent);

        // Virtual files are not loaded. They start empty as plain UTF-8 text with the watcher
        // attached at once, since no load will end and attach it. Real files are loaded with a
        // detected encoding, and onLoadingChanged attaches the watcher when that load finishes.
        final boolean isVirtual = viewModel.isVirtual(document.file);

        if (!isVirtual) {
            document.requestDetectedLoad(chunkListener);
        } else {
            document.setEncoding("UTF-8"); // hard coded UTF-8
            document.setSyntax("text");
            binding.editText.addWatcher(textWatcher);
        }

        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Bundle arguments = getArguments();
        Preconditions.requireNonNull(arguments);
        filePath = arguments.getParcelable("file_path_key");

        // create activity view model
        viewModel = ViewModels.getEditorViewModel((FragmentActivity)context);

        // reuse the open tab of this file, otherwise open a new one
        TextDocument found = null;
        // Matching by isSamePath means opening a file twice reuses its tab, along with that tab's
        // unsaved state.
        for (TextDocument tab : viewModel.tabs) {
            if (tab.file.isSamePath(filePath)) {
                found = tab;
                break;
            }
        }
        if (null == found)
            found = viewModel.addTab(filePath);
        document = found;
        Preconditions.requireNonNull(document);

        // preferences manager
        prefs = context.getSharedPreferences("text_editor_preferences", Context.MODE_PRIVATE);
        // The listener is removed in onDetach(), so the binding must exist whenever a preference
        // changes in between.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Applies only the changed key, whereas onCreateView applies every preference through
        // applyAll.
        EditorPrefs.applyPreference(binding.editText, sharedPreferences, key);
    }
}
