/*
 * Keeps the image list shown by the viewer and which image is selected, surviving activity
 * recreation. The list is filled either by listing a file's folder on the disk executor and
 * posting the filtered, sorted result back to the main thread, or directly with one file. Setting
 * selectedIndex, by the pager or by a list update, copies the image at that index into
 * selectedImage through a property callback.
 */
package mao.filebrowses.plugin.imageviewer;

import androidx.databinding.Observable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableList;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mao.filebrowses.settings.AppSettings;
import mao.filebrowses.ui.BaseApp;
import app.util.AppExecutors;
import app.util.FileTypes;

import org.tallafen.path.VfsPath;

public class ImageViewerViewModel extends ViewModel {

  public final ObservableList<VfsPath> images = new ObservableArrayList<>();
  public final ObservableInt selectedIndex = new ObservableInt(-1);
  public final ObservableField<VfsPath> selectedImage = new ObservableField<>();

  public ImageViewerViewModel() {
    selectedIndex.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
      @Override
      public final void onPropertyChanged(Observable sender, int propertyId) {
        int index = selectedIndex.get();
        // Out-of-range indices, such as -1 when the selected file is not in the list, leave
        // selectedImage as it was.
        if (index >= 0 && index < images.size()) {
          selectedImage.set(images.get(index));
        }
      }
    });
  }

  private void updateImages(List<VfsPath> imageList, VfsPath selectedImage) {
    images.clear();
    images.addAll(imageList);
    // For example, list [a, b, c] with b selected gives index 1; this runs on the main thread
    // because it changes observed fields.
    selectedIndex.set(imageList.indexOf(selectedImage));
    // An index equal to the old one fires no change, yet the list behind it is new.
    selectedIndex.notifyChange();
  }

  /**
   * Runs on the disk thread; only files with an image name are kept, ordered by the app's sort
   * setting.
   */
  private void collectImages(VfsPath dir, AppExecutors executors, VfsPath selectedImage) {
    if (dir == null) return;

    List<VfsPath> imageList = new ArrayList<>();
    for (VfsPath file : dir.list()) {
      if (file.isFile() && FileTypes.isImage(file.name)) { // avoid directories and non-image files
        imageList.add(file);
      }
    }
    Collections.sort(imageList, AppSettings.getSortComparator());
    executors.mainThread.execute(() -> updateImages(imageList, selectedImage));
  }

  private void loadDirectory(VfsPath dir, VfsPath selectedImage) {
    AppExecutors executors = BaseApp.getExecutors();
    executors.diskIO.execute(() -> collectImages(dir, executors, selectedImage));
  }

  public final void openImage(VfsPath file) {
    VfsPath selectedImage = this.selectedImage.get();
    // skip redundant asking to browser a dir that already on loaded,
    // only ask if new uri's parent isn't the one we previously have
    boolean needsDirectoryLoad = true;
    // If the current image's folder matches the new file's folder, the list is left as it is and
    // the method returns.
    if (selectedImage != null && selectedImage.parent != null
        && selectedImage.parent.isSamePath(file.parent)) {
      needsDirectoryLoad = false;
    }
    if (!needsDirectoryLoad) {
      return;
    }
    // A file with no parent passes null on, which collectImages ignores.
    loadDirectory(file.parent, file);
  }

  public final void openSingleImage(VfsPath file) {
    // The same file as the current selection does nothing; otherwise the list becomes just this
    // file at index 0.
    if (file.isSamePath(selectedImage.get())) {
      return;
    }
    images.clear();
    images.add(file);
    selectedIndex.set(0);
    selectedIndex.notifyChange();
  }
}
