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
import androidx.appcompat.app.d;
import androidx.databinding.g;
import androidx.databinding.q;
import androidx.f.a.e;
import androidx.f.a.j;
import androidx.lifecycle.n;
import androidx.lifecycle.w;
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
import mao.filebrowses.viewmodel.FileLoader;
import mao.filebrowses.ui.BaseApp;

import org.tallafen.path.VfsPath;

import app.util.Preconditions;
import renrovik.commons.text.CharSequenceUtils;

public class FileChooserDialog extends BaseDialogFragment {
    private Handler handler = new Handler(Looper.getMainLooper());
    public final n<ChoiceResult> results = new n<>();

    private String[] charsets;
    private int type;
    private FileListBindingBase binding;

    private FileChooserViewModel viewModel;

    /**
     * The save mode without charset labels shows an OK button, and confirming returns the current
     * directory rather than a file.
     */
    public static FileChooserDialog newSaveInstance(@StringRes int title, @NonNull VfsPath savePath) {
        return buildArguments(SAVE_AS, title, savePath);
    }

    public static FileChooserDialog newOpenInstance(@StringRes int title, @NonNull VfsPath filePath) {
        return buildArguments(OPEN, title, filePath);
    }

    /**
     * The folder goes under PATH_KEY and the file name under NAME_KEY. Supplying charset labels is
     * what switches the dialog into name-plus-charset save mode.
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
        chooser.f(args);
        return chooser;
    }

    /**
     * A null name comes from a cancelled input dialog and is ignored. The folder is created in the
     * directory shown at click time.
     */
    private void createFolder(CharSequence name) {
        if (name == null) return;
        FileChooserViewModel model = viewModel;
        name = name.toString();
        VfsPath parent = model.currentPath.a;
        FileLoader.loadFileWithMode(true, model.executors.diskIO, parent, (String) name)
                .a(this, this::onFolderCreated);
    }

    /**
     * On success, only the created entry is appended to the list, so the directory is not reloaded
     * and the scroll position is kept.
     */
    private void onFolderCreated(FileLoader.CreateFileResult result) {
        if (result == null) return;
        if (result.isNotFound()) {
            BaseApp.showToast(R.string.file_exists_err);
            return;
        }
        if (result.isError()) {
            Throwable thr = result.error;
            if (thr != null) {
                BaseApp.showToast(thr.getMessage());
            }
            return;
        }

        VfsPath file = (VfsPath) result.data;
        viewModel.loadFiles(Collections.singleton(file));
        BaseApp.showToast(R.string.created);
    }

    private void onCreateFolderClick(View v) {
        j fm = B;
        if (fm == null) return;
        TextInputDialog dialog = TextInputDialog.newInstance(
                a(R.string.create_folder),
                a(R.string.create_folder_input_hint),
                "");
        dialog.result.a(this, this::createFolder);
        dialog.a(fm, null);
    }

    /**
     * currentPos stays -1 when the current charset is not among the labels, so the choice dialog
     * opens with nothing preselected.
     */
    private void onCharsetClick(View v) {
        if (charsets == null) return;
        String currentCharset = viewModel.charset.a;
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
        dialog.selectedItem.a(this, this::onCharsetSelected);
        j fm = B;
        assert fm != null;
        dialog.a(fm, null);
    }

    private void onCharsetSelected(String charset) {
        viewModel.charset.a(charset);
    }

    /**
     * The spinner is shown only if loading is still true after 500 ms, so quick listings don't
     * flash it. The scroll position is saved before the list is replaced and restored once loading
     * ends.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading == null) return;
        if (loading) {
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
     * This re-reads the current flag instead of trusting the posted value, so a load that finished
     * within the delay leaves the spinner off.
     */
    private void syncRefreshing() {
        Boolean loading = viewModel.loading.a();
        if (binding == null || loading == null) return;
        binding.swipeRefresh.setRefreshing(loading);
    }

    /**
     * In charset mode an empty name is rejected and the dialog stays open. The name is trimmed and
     * resolved against the current directory, and the chosen charset travels in payload. Otherwise
     * the current directory itself is the result.
     */
    private void onConfirm(View v) {
        if (charsets != null) {
            CharSequence fileName = viewModel.name.a;
            if (CharSequenceUtils.isEmpty(fileName)) {
                BaseApp.showToast(R.string.empty_text);
                return;
            }
            VfsPath path = viewModel.currentPath.a
                    .resolve(fileName.toString().trim());
            ChoiceResult result = new ChoiceResult(path);
            result.payload = viewModel.charset.a;
            results.b(result);
            a(false); // dismiss the dialog
        } else {
            VfsPath path = viewModel.currentPath.a;
            ChoiceResult result = new ChoiceResult(path);
            results.b(result);
            a(false); // dismiss the dialog
        }
    }

    /**
     * This is reached from fileSelectedEvent, which the view model raises only for file clicks in
     * OPEN mode.
     */
    private void deliverResult(VfsPath path) {
        results.b(new ChoiceResult(path));
        a(false); // dismiss the dialog
    }

    private void onRefresh() {
        FileChooserViewModel model = viewModel;
        if (model == null) return;
        model.navigateTo(model.currentPath.a);
    }

    final static int OPEN = 1;
    private final static int SAVE_AS = 2;
    private final static String TYPE_KEY = "type_key";
    private final static String TITLE_KEY = "title_key";
    private final static String PATH_KEY = "path_key";
    private final static String NAME_KEY = "name_key";
    private final static String CHARSETS_KEY = "charsets_key";
    private final static String CHARSET_KEY = "charset_key";

    /**
     * The argument bundle is the only source of type, title and start path. They are read back in
     * the create method below, so keys must match.
     */
    private static FileChooserDialog buildArguments(int type, int title,
                                                    @NonNull VfsPath file) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        args.putInt(TITLE_KEY, title);
        args.putParcelable(PATH_KEY, file);
        FileChooserDialog chooser = new FileChooserDialog();
        chooser.f(args);
        return chooser;
    }

    @Override
    public final Dialog a() {
        e context = k();
        Preconditions.checkNotNull(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with no parent because the alert dialog, not a container, hosts it.
        binding = g.a(inflater, R.layout.fragment_file_chooser, null);
        binding.setFileListViewModel(viewModel);
        viewModel.loading.a(this, this::onLoadingChanged);
        FileAdapter adapter = new FileAdapter(viewModel.files);
        binding.recyclerView.setAdapter(adapter);
        // Pull-to-refresh starts only when the list cannot scroll further up, so swiping down
        // mid-list scrolls instead of reloading.
        binding.swipeRefresh.setOnChildScrollUpCallback(this::canChildScrollUp);
        binding.swipeRefresh.setOnRefreshListener(this::onRefresh);
        // The charset picker is bound to emptyText's click listener.
        binding.emptyText.setOnClickListener(this::onCharsetClick);
        restoreScrollPosition();
        d.a_2 dialogBuilder = new d.a_2(context)
                .a(binding.getRoot())
                .b(R.string.cancel, null);
        // Positive and new-folder buttons exist only in SAVE_AS mode. Their listeners are null
        // here and are replaced once the dialog is shown.
        if (type == SAVE_AS) {
            dialogBuilder.a(charsets == null ? R.string.ok : R.string.save, null);
            dialogBuilder.b(R.string.new_folder);
        }
        d dialog = dialogBuilder.a();
        // Clicks are set on the real buttons after show so they replace the builder's auto-dismiss
        // handling. onConfirm can then keep the dialog open on invalid input.
        dialog.setOnShowListener(this::bindDialogButtons);
        return dialog;
    }

    private void bindDialogButtons(DialogInterface dialogInterface) {
        d dialog = (d) dialogInterface;
        dialog.a(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(this::onCreateFolderClick);
        dialog.a(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onConfirm);
    }

    /**
     * A negative direction asks whether the list can still scroll toward its top.
     */
    private boolean canChildScrollUp(SwipeRefreshLayout refreshLayout, View child) {
        return binding != null && binding.recyclerView.canScrollVertically(-1);
    }


    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        Bundle args = q;
        Preconditions.checkNotNull(args);
        int titleResId = args.getInt(TITLE_KEY);
        String title = a(titleResId);
        VfsPath path = args.getParcelable(PATH_KEY);
        // type is read before being copied to the view model, because onItemClick uses it to
        // decide whether file clicks select.
        type = args.getInt(TYPE_KEY);

        Preconditions.checkNotNull(k());
        viewModel = w.a(this, null).a(FileChooserViewModel.class);
        viewModel.title.a(title);
        viewModel.type = type;
        viewModel.navigateTo(path);
        // A non-null charset array turns on charset mode. The charset and name fields are filled
        // only then, and the name otherwise stays "".
        charsets = args.getStringArray(CHARSETS_KEY);
        if (charsets != null) {
            viewModel.showCharset.a(true);
            viewModel.charset.a(args.getString(CHARSET_KEY));
            viewModel.name.a(args.getString(NAME_KEY));
        }
        results.a(viewModel.fileSelectedEvent, this::deliverResult);
    }

    private void saveScrollPosition() {
        RecyclerView rv = binding.recyclerView;
        RecyclerView.i lm = rv.getLayoutManager();
        // Without a LinearLayoutManager the saved position falls back to 0, 0. The offset is
        // measured from the padded top, so it is 0 when the first row is flush.
        int pos = 0, offset = 0;
        if (lm instanceof LinearLayoutManager) {
            pos = ((LinearLayoutManager) lm).k();
            View top = rv.getChildAt(0);
            if (top != null) {
                offset = top.getTop() - rv.getPaddingTop();
            }
        }
        if (viewModel != null) {
            viewModel.saveScroll(pos, offset);
        }
    }

    private void restoreScrollPosition() {
        LinearLayoutManager lm = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (viewModel != null) {
            viewModel.restoreScroll(lm);
        }
    }

    @Override
    public final void d(@Nullable Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Saving here keeps the position in the view model's cache when the fragment state is
        // saved.
        saveScrollPosition();
    }

    static class FileAdapter extends RecyclerView.a_2 {
        public static final String TAG = "mao.filebrowses.ui.a.b$a";
        private AdapterListObserver observer;
        private List<FileItem> items;

        /**
         * The items field is still null at this point, so the list is always taken and observed.
         * The observer holds the adapter weakly so the view model's list does not keep a dead
         * adapter alive.
         */
        FileAdapter(List<FileItem> items) {
            if (this.items != items) {
                if (this.items instanceof q) {
                    // noinspection unchecked
                    ((q<FileItem>) this.items)
                            .b(observer);
                }
                this.items = items;
                if (this.items instanceof q) {
                    if (observer == null) {
                        observer = new AdapterListObserver(this);
                    }
                    ((q<FileItem>) this.items)
                            .a(observer);
                }
                a.b();
            }
        }

        static final class FileViewHolder extends RecyclerView.x {
            ItemImageBindingBase binding;

            FileViewHolder(ItemImageBindingBase binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        @NonNull
        @Override
        public final RecyclerView.x a(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ItemImageBindingBase binding = g.a(inflater,
                    R.layout.chooser_list_item, parent);
            return new FileViewHolder(binding);
        }

        @Override
        public final void a(@NonNull RecyclerView.x holder, int position) {
            ((FileViewHolder) holder).binding.setState(items.get(position));
            ((FileViewHolder) holder).binding.executePendingBindings();
        }

        @Override
        public final int c() {
            return items.size();
        }

        /**
         * This forwards each list change to the matching adapter notification. Changes arriving
         * after the adapter is collected are dropped.
         */
        static final class AdapterListObserver extends q.a_2<q<FileItem>> {
            private final WeakReference<RecyclerView.a_2> adapterRef;

            AdapterListObserver(FileAdapter adapter) {
                adapterRef = new WeakReference<>(adapter);
            }

            @Override
            public final void a(q<FileItem> sender) {
                RecyclerView.a_2 adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.a.b();
                }
            }

            @Override
            public final void a(q<FileItem> sender,
                                int positionStart,
                                int itemCount) {
                RecyclerView.a_2 adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.a(positionStart, itemCount);
                }
            }

            @Override
            public final void a(q<FileItem> sender,
                                int fromPosition,
                                int toPosition,
                                int itemCount) {
                RecyclerView.a_2 adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.b(fromPosition, toPosition);
                }
            }

            @Override
            public final void b(q<FileItem> sender,
                                int positionStart,
                                int itemCount) {
                RecyclerView.a_2 adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.c(positionStart, itemCount);
                }
            }

            @Override
            public final void c(q<FileItem> sender,
                                int positionStart,
                                int itemCount) {
                RecyclerView.a_2 adapter = adapterRef.get();
                if (adapter != null) {
                    adapter.d(positionStart, itemCount);
                }
            }
        }
    }

    /**
     * payload carries the selected charset only in charset mode and is null otherwise.
     */
    public final static class ChoiceResult {
        public final VfsPath path;
        public Object payload;

        ChoiceResult(VfsPath path) {
            this.path = path;
        }
    }
}
