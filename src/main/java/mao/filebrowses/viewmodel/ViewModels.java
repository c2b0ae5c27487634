package mao.filebrowses.viewmodel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import mao.filebrowses.db.FileStateRepositoryHolder;
import mao.filebrowses.db.BookmarkRepositoryHolder;
import mao.filebrowses.db.RemoteDeviceRepositoryHolder;
import mao.filebrowses.db.AssociationRepositoryHolder;
import mao.filebrowses.openfile.OpenFileViewModel;
import mao.filebrowses.plugin.editor.state.EditorViewModel;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.browser.ExplorerViewModel;

/**
 * Factory class for obtaining ViewModel instances.
 */
public final class ViewModels {

    /**
     * Get the OpenFileViewModel for the given owner.
     */
    public static OpenFileViewModel getOpenFileViewModel(Fragment fragment) {
        // The factory receives the app repository, so the model is created with it on first
        // request and the same instance is reused for this owner afterwards.
        AssociationRepositoryHolder repo = BaseApp.getInstance().getAssociationRepository();
        OpenFileViewModel.OpenFileViewModelFactory factory =
                new OpenFileViewModel.OpenFileViewModelFactory(repo);
        return new ViewModelProvider(fragment, factory)
                .get(OpenFileViewModel.class);
    }

    /**
     * Get the ExplorerViewModel for the given owner.
     */
    public static ExplorerViewModel getExplorerViewModel(
            FragmentActivity activity) {

        BaseApp app = BaseApp.getInstance();
        // The three repositories go to the factory in the order file states, bookmarks, remote
        // devices, which must match its constructor.
        FileStateRepositoryHolder fileStateRepo = app.getFileStateRepository();
        BookmarkRepositoryHolder bookmarkRepo = app.getBookmarkRepository();
        RemoteDeviceRepositoryHolder remoteRepo = app.getRemoteDeviceRepository();

        ExplorerViewModel.ExplorerViewModelFactory factory =
                new ExplorerViewModel.ExplorerViewModelFactory(
                        fileStateRepo, bookmarkRepo, remoteRepo);

        return new ViewModelProvider(activity, factory)
                .get(ExplorerViewModel.class);
    }

    /**
     * Get the EditorViewModel for the given owner.
     */
    public static EditorViewModel getEditorViewModel(
            FragmentActivity activity) {

        // No factory is passed here, unlike the other two methods, so the default creation path
        // has to be able to build EditorViewModel itself.
        return new ViewModelProvider(activity)
                .get(EditorViewModel.class);
    }
}
