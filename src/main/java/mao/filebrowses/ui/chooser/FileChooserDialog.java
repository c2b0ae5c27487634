/*
 * Shows a file-picker dialog in one of two modes, chosen by the factory used: open mode, where
 * tapping a file delivers it, and save mode, where the positive button delivers the folder being
 * shown, or a typed name under it plus a chosen charset. onCreate reads the arguments into a
 * FileChooserViewModel and starts listing the start folder, and onCreateDialog then inflates the
 * bound layout around that model, so the model must exist first. The model's loading flag drives
 * the refresh spinner and the saving and restoring of the scroll position. Both confirm paths and
 * the model's file-selected event end in results, and the dialog then dismisses itself.
 */
package mao.filebrowses.ui.chooser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import mao.common.dialog.BaseDialogFragment;
import mao.common.dialog.SingleChoiceDialog;
import mao.common.dialog.TextInputDialog;
import mao.filebrowses.R;
import mao.filebrowses.binding.FileListBindingBase;
import mao.filebrowses.binding.ItemImageBindingBase;
import mao.filebrowses.viewmodel.FileTasks;
import mao.filebrowses.ui.BaseApp;

import org.tallafen.path.VfsPath;

import app.util.Preconditions;
import renrovik.commons.text.CharSequenceUtils;

public class FileChooserDialog extends BaseDialogFragment {
    /**
     * Main-thread handler, used only for the delayed spinner check in onLoadingChanged.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Callers observe this for the chosen path; it is also fed from the model's fileSelectedEvent,
     * which onCreate adds as a source.
     */
    public final MediatorLiveData<ChoiceResult> results = new MediatorLiveData<>();

    /**
     * Charset labels from the arguments, non-null only when built by newSaveAsInstance; a non-null
     * value switches onConfirm into name-plus-charset mode.
     */
    private String[] charsets;
    /**
     * OPEN or SAVE_AS, read from the arguments in onCreate before the dialog is built.
     */
    private int type;
    private FileListBindingBase binding;

    private FileChooserViewModel viewModel;

    /**
     * Save mode without charsets, so the positive button returns the directory being shown rather
     * than a file.
     */
    public static FileChooserDialog newSaveInstance(@StringRes int title, @NonNull VfsPath savePath) {
        return buildArguments(SAVE_AS, title, savePath);
    }

    /**
     * Open mode has no positive button, so a result only comes from tapping a file.
     */
    public static FileChooserDialog newOpenInstance(@StringRes int title, @NonNull VfsPath filePath) {
        return buildArguments(OPEN, title, filePath);
    }

    /**
     * Splits the file into its folder, which is where listing starts, and its name, which prefills
     * the name field. For example, a file notes.txt in /sdcard starts at /sdcard with the name
     * notes.txt. The charset array turns on the charset row.
     */
    public static FileChooserDialog newSaveAsInstance(@NonNull VfsPath file, String[] charsetLabels, String charset) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, SAVE_AS);
        args.putInt(TITLE_KEY, R.string.save_as);
        args.putParcelable(PATH_KEY, file.parent);
        args.putString(NAME_KEY, file.name);
        args.putStringArray(CHARSETS_KEY, charsetLabels);
        args.putString(CHARSET_KEY, charset);
        FileChooserDialog chooser = new FileChooserDialog();
        chooser.setArguments(args);
        return chooser;
    }

    /**
     * A null name aborts. The folder is created on the disk executor under whatever directory is
     * being shown at that moment.
     */
    private void createFolder(CharSequence name) {
        if (name == null) return;
        VfsPath parent = viewModel.currentPath.get();
        FileTasks.create(true, viewModel.executors.diskIO, parent, name.toString())
                .observe(this, this::onFolderCreated);
    }

    /**
     * The existing-target case is checked before the generic error so that a name clash gets its
     * own message. On success, only the new folder is appended to the list; the directory is not
     * reloaded.
     */
    private void onFolderCreated(FileTasks.CreateFileResult result) {
        if (result == null) return;
        if (result.targetExists()) {
            BaseApp.showToast(R.string.file_exists_err);
            return;
        }
        if (result.isError()) {
            Throwable error = result.error;
            if (error != null) {
                BaseApp.showToast(error.getMessage());
            }
            return;
        }

        // On success, data holds the path that was created.
        VfsPath file = (VfsPath) result.data;
        viewModel.loadFiles(Collections.singleton(file));
        BaseApp.showToast(R.string.created);
    }

    /**
     * Returns quietly when the fragment has no fragment manager.
     */
    private void onCreateFolderClick(View v) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        TextInputDialog dialog = TextInputDialog.newInstance(
                getString(R.string.create_folder),
                getString(R.string.create_folder_input_hint),
                "");
        dialog.result.observe(this, this::createFolder);
        dialog.show(fm, null);
    }

    /**
     * Looks for the index of the current charset so it can be preselected; the index stays -1 when
     * the current value is null or is not among the labels.
     */
    private void onCharsetClick(View v) {
        if (charsets == null) return;
        String currentCharset = viewModel.charset.get();
        int currentPos = -1;
        for (int i = 0; i < charsets.length; i++) {
            String charset = charsets[i];
            if (charset.equals(currentCharset)) {
                currentPos = i;
                break;
            }
        }
        SingleChoiceDialog dialog = SingleChoiceDialog.newInstance(R.string.select_charset,
                this.charsets, currentPos);
        dialog.selectedItem.observe(this, this::onCharsetSelected);
        FragmentManager fm = getFragmentManager();
        assert fm != null;
        dialog.show(fm, null);
    }

    private void onCharsetSelected(String charset) {
        viewModel.charset.set(charset);
    }

    /**
     * Null is ignored because the LiveData may not hold a value yet. Starting a load saves the
     * scroll for the folder being left, because navigateTo sets loading before it changes
     * currentPath. Finishing a load hides the spinner and restores the offset saved for the new
     * folder.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading == null) return;
        if (loading) {
            // The spinner is shown only if loading is still true after 500 ms, so quick listings
            // don't flash it.
            handler.postDelayed(this::syncRefreshing, 500);
            saveScrollPosition();
        } else {
            if (binding != null) {
                binding.swipeRefresh.setRefreshing(false);
            }
            restoreScrollPosition();
        }
    }

    /**
     * Reads the current value rather than the one at posting time, so a load that has already
     * finished leaves the spinner off.
     */
    private void syncRefreshing() {
        Boolean loading = viewModel.loading.getValue();
        if (binding == null || loading == null) return;
        binding.swipeRefresh.setRefreshing(loading);
    }

    /**
     * With charsets, a non-blank name is required. The trimmed name is resolved against the
     * current folder, so " a.txt " in /sdcard gives /sdcard/a.txt, and the charset is carried as
     * the payload. Without charsets, the result is the current folder with no payload.
     */
    private void onConfirm(View v) {
        if (charsets != null) {
            CharSequence fileName = viewModel.name.get();
            // A name made only of spaces counts as empty, so a toast is shown and the dialog stays
            // open.
            if (CharSequenceUtils.isEmpty(fileName) || fileName.toString().trim().isEmpty()) {
                BaseApp.showToast(R.string.empty_text);
                return;
            }
            VfsPath path = viewModel.currentPath.get()
                    .resolve(fileName.toString().trim());
            ChoiceResult result = new ChoiceResult(path);
            result.payload = viewModel.charset.get();
            results.setValue(result);
            dismiss(); // dismiss the dialog
        } else {
            VfsPath path = viewModel.currentPath.get();
            ChoiceResult result = new ChoiceResult(path);
            results.setValue(result);
            dismiss(); // dismiss the dialog
        }
    }

    /**
     * Target of the model's fileSelectedEvent, which fires in open mode when a file row is tapped.
     */
    private void deliverResult(VfsPath path) {
        results.setValue(new ChoiceResult(path));
        dismiss(); // dismiss the dialog
    }

    /**
     * Reloads by navigating to the same folder, which also saves and restores the scroll position
     * around the reload.
     */
    private void onRefresh() {
        FileChooserViewModel model = viewModel;
        if (model == null) return;
        model.navigateTo(model.currentPath.get());
    }

    /**
     * Package-visible because the view model compares its type with OPEN.
     */
    final static int OPEN = 1;
    private final static int SAVE_AS = 2;
    private final static String TYPE_KEY = "type_key";
    private final static String TITLE_KEY = "title_key";
    private final static String PATH_KEY = "path_key";
    private final static String NAME_KEY = "name_key";
    private final static String CHARSETS_KEY = "charsets_key";
    private final static String CHARSET_KEY = "charset_key";

    /**
     * Shared by the two simple factories; it sets no name or charset keys, so charsets stays null.
     */
    private static FileChooserDialog buildArguments(int type, int title,
                                                    @NonNull VfsPath file) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        args.putInt(TITLE_KEY, title);
        args.putParcelable(PATH_KEY, file);
        FileChooserDialog chooser = new FileChooserDialog();
        chooser.setArguments(args);
        return chooser;
    }

    /**
     * Positive and neutral buttons are added only in save mode, and with null listeners. The real
     * handlers are attached once the dialog is shown, so a click doesn't auto-dismiss and
     * onConfirm can keep the dialog open on an empty name.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.requireNonNull(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_file_chooser, null, false);
        // Depends on viewModel having been created in onCreate.
        binding.setFileListViewModel(viewModel);
        viewModel.loading.observe(this, this::onLoadingChanged);
        FileAdapter adapter = new FileAdapter(viewModel.files);
        binding.recyclerView.setAdapter(adapter);
        binding.swipeRefresh.setOnChildScrollUpCallback(this::canChildScrollUp);
        binding.swipeRefresh.setOnRefreshListener(this::onRefresh);
        // The charset picker is bound to charsetView's click listener.
        binding.charsetView.setOnClickListener(this::onCharsetClick);
        // Restores the scroll for the current folder, for example after the dialog is recreated.
        restoreScrollPosition();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setView(binding.getRoot())
                .setNegativeButton(R.string.cancel, null);
        if (type == SAVE_AS) {
            // The label is Save when a file name is asked for, and OK when only a folder is
            // picked.
            dialogBuilder.setPositiveButton(charsets == null ? R.string.ok : R.string.save, null);
            dialogBuilder.setNeutralButton(R.string.new_folder, null);
        }
        AlertDialog dialog = dialogBuilder.create();
        // Buttons can be fetched only once the dialog is shown, so their listeners are attached in
        // the show listener.
        dialog.setOnShowListener(this::bindDialogButtons);
        return dialog;
    }

    /**
     * Replacing the button click listeners bypasses AlertDialog's automatic dismiss, so onConfirm
     * and deliverResult decide when to close.
     */
    private void bindDialogButtons(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(this::onCreateFolderClick);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onConfirm);
    }

    /**
     * Direction -1 means up; the pull-to-refresh gesture starts only when the list is already at
     * its top.
     */
    private boolean canChildScrollUp(SwipeRefreshLayout refreshLayout, View child) {
        return binding != null && binding.recyclerView.canScrollVertically(-1);
    }


    /**
     * Reads the arguments, creates the view model scoped to this fragment and starts listing the
     * start folder before any dialog exists. A missing type key reads as 0, which matches neither
     * mode.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Preconditions.requireNonNull(args);
        int titleResId = args.getInt(TITLE_KEY);
        String title = getString(titleResId);
        VfsPath path = args.getParcelable(PATH_KEY);
        type = args.getInt(TYPE_KEY);

        Preconditions.requireNonNull(getActivity());
        viewModel = new ViewModelProvider(this).get(FileChooserViewModel.class);
        viewModel.title.set(title);
        viewModel.type = type;
        viewModel.navigateTo(path);
        charsets = args.getStringArray(CHARSETS_KEY);
        if (charsets != null) {
            viewModel.showCharset.set(true);
            viewModel.charset.set(args.getString(CHARSET_KEY));
            viewModel.name.set(args.getString(NAME_KEY));
        }
        // Forwards each file tap that the model reports in open mode to deliverResult.
        results.addSource(viewModel.fileSelectedEvent, this::deliverResult);
    }

    /**
     * Records the first visible row and its pixel offset from the top padding, keyed by the
     * model's current path. For example, a row whose top is at -30 with padding 0 gives an offset
     * of -30. Any other layout manager saves 0, 0.
     */
    private void saveScrollPosition() {
        RecyclerView rv = binding.recyclerView;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        int pos = 0, offset = 0;
        if (lm instanceof LinearLayoutManager) {
            pos = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
            View top = rv.getChildAt(0);
            if (top != null) {
                offset = top.getTop() - rv.getPaddingTop();
            }
        }
        if (viewModel != null) {
            viewModel.saveScroll(pos, offset);
        }
    }

    /**
     * The cast assumes the layout sets a LinearLayoutManager; nothing scrolls when no state is
     * stored for the folder.
     */
    private void restoreScrollPosition() {
        LinearLayoutManager lm = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (viewModel != null) {
            viewModel.restoreScroll(lm);
        }
    }

    /**
     * Keeps the position in the model, which survives recreation.
     */
    @Override
    public final void onSaveInstanceState(@Nullable Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        saveScrollPosition();
    }

    /**
     * Backs the list with the model's ObservableList and turns its change callbacks into
     * RecyclerView notifications.
     */
    static class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final String TAG = "FileAdapter";
        private AdapterListObserver observer;
        private List<FileItem> items;

        /**
         * When given an ObservableList, registers the observer so that later edits to the model's
         * list reach this adapter.
         */
        FileAdapter(List<FileItem> items) {
            if (this.items != items) {
                if (this.items instanceof ObservableList) {
                    // noinspection unchecked
                    ((ObservableList<FileItem>) this.items)
                            .removeOnListChangedCallback(observer);
                }
                this.items = items;
                if (this.items instanceof ObservableList) {
                    if (observer == null) {
                        observer = new AdapterListObserver(this);
                    }
                    ((ObservableList<FileItem>) this.items)
                            .addOnListChangedCallback(observer);
                }
                notifyDataSetChanged();
            }
        }

        static final class FileViewHolder extends RecyclerView.ViewHolder {
            ItemImageBindingBase binding;

            FileViewHolder(ItemImageBindingBase binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ItemImageBindingBase binding = DataBindingUtil.inflate(inflater,
                    R.layout.chooser_list_item, parent, false);
            return new FileViewHolder(binding);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((FileViewHolder) holder).binding.setState(items.get(position));
            ((FileViewHolder) holder).binding.executePendingBindings();
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        static final class AdapterListObserver extends ObservableList.OnListChangedCallback<ObservableList<FileItem>> {
            /**
             * A weak reference, so the list, held by a view model that outlives the dialog,
             * doesn't keep the adapter and its views alive.
             */
            private final WeakReference<RecyclerView.Adapter> adapterRef;

            AdapterListObserver(FileAdapter adapter) {
                adapterRef = new WeakReference<>(adapter);
            }

            @Override
            public final void onChanged(ObservableList<FileItem> sender) {
                RecyclerView.Adapter adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public final void onItemRangeChanged(ObservableList<FileItem> sender,
                                int positionStart,
                                int itemCount) {
                RecyclerView.Adapter adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.notifyItemRangeChanged(positionStart, itemCount);
                }
            }

            @Override
            public final void onItemRangeMoved(ObservableList<FileItem> sender,
                                int fromPosition,
                                int toPosition,
                                int itemCount) {
                RecyclerView.Adapter adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.notifyItemMoved(fromPosition, toPosition);
                }
            }

            @Override
            public final void onItemRangeInserted(ObservableList<FileItem> sender,
                                int positionStart,
                                int itemCount) {
                RecyclerView.Adapter adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.notifyItemRangeInserted(positionStart, itemCount);
                }
            }

            @Override
            public final void onItemRangeRemoved(ObservableList<FileItem> sender,
                                int positionStart,
                                int itemCount) {
                RecyclerView.Adapter adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.notifyItemRangeRemoved(positionStart, itemCount);
                }
            }
        }
    }

    /**
     * path is the chosen location; payload holds the charset label in save mode with charsets, and
     * is null otherwise.
     */
    public final static class ChoiceResult {
        public final VfsPath path;
        public Object payload;

        ChoiceResult(VfsPath path) {
            this.path = path;
        }
    }
}
