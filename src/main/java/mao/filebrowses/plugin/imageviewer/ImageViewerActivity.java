/*
 * Full-screen image viewer that pages through the images held by ImageViewerViewModel, one
 * ImageFragment per page. onCreate sets up an overlaid translucent window and the flags fragments
 * use to hide system bars. It then wires the pager to the model's list and the pager's page
 * changes to the model's selected index. The launching intent, and any later one from onNewIntent,
 * becomes either a directory load around one file or a single-image list. List changes reach the
 * pager through a weakly held callback that rebuilds every page.
 */
package mao.filebrowses.plugin.imageviewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import mao.filebrowses.R;
import mao.filebrowses.binding.ImageViewerBinding;
import mao.filebrowses.ui.BaseActivity;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.VfsPath;

public class ImageViewerActivity extends BaseActivity {

  /**
   * System UI bits ORed in to hide the system bars and cleared to show them again; set in onCreate
   * and read by ImageFragment on tap.
   */
  int uiFlags;

  private ImageViewerViewModel viewModel;

  private void onNavigationClicked(View v) {
    onBackPressed();
  }

  private void handleIntent() {
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }
    String action = intent.getAction();

    Uri uri = intent.getData();
    // Only ACTION_VIEW with a data URI is handled; any other intent leaves the current list
    // unchanged.
    if (action != null && uri != null && action.equals(Intent.ACTION_VIEW)) {
      // A "file" extra loads the whole folder around it; otherwise the URI path is tried as a
      // local file, and a path that does not exist is ignored.
      if (intent.hasExtra("file")) {
        VfsPath file = intent.getParcelableExtra("file");
        viewModel.openImage(file);
      } else {
        String path = uri.getPath();
        File file = new File(path);
        if (file.exists()) {
          viewModel.openSingleImage(FileEntryFactory.fromPath(path));
        }
      }
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is set, so this comes before super.onCreate
    // and setContentView; the overlay lets images draw under the action bar.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE;
    getWindow().addFlags(
      WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    super.onCreate(savedInstanceState);

    viewModel = new ViewModelProvider(this).get(ImageViewerViewModel.class);

    ImageViewerBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_image_viewer);
    binding.setViewer(viewModel);

    Toolbar toolbar = binding.toolbar;
    setSupportActionBar(toolbar);

    // The status bar is translucent, so the toolbar is pushed down by its height; if the system
    // dimension is not found the id is 0 and no shift applies.
    int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    toolbar.setTranslationY(statusBarHeightId > 0 ? getResources().getDimensionPixelSize(statusBarHeightId) : 0);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
    toolbar.setNavigationOnClickListener(this::onNavigationClicked);

    ViewPager imagePager = binding.viewPager;
    ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), viewModel.images);
    imagePager.setAdapter(adapter);
    // Page swipes update selectedIndex, which the view model maps to selectedImage.
    imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public final void onPageSelected(int position) {
        viewModel.selectedIndex.set(position);
      }
    });

    handleIntent();
  }


  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // reset activity's intent
    setIntent(intent);
    // handle new intent
    handleIntent();
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (!hasFocus) {
      // Losing focus shows the action bar (the call the tap handler uses to show it).
      getSupportActionBar().show();
    }
  }

  /**
   * Builds an ImageFragment for each position from the view model's image list and rebuilds its
   * pages whenever that list changes.
   */
  static final class ImagePagerAdapter extends FragmentStatePagerAdapter {

    ObservableList.OnListChangedCallback<ObservableList<VfsPath>> listListener;
    private List<VfsPath> items;

    ImagePagerAdapter(FragmentManager fm, List<VfsPath> items) {
      super(fm);
      // On construction items is still null, so this branch always runs: the list is stored and,
      // if observable, gets a listener that refreshes the pager.
      if (this.items != items) {
        if (this.items instanceof ObservableList) {
          ((ObservableList) this.items).removeOnListChangedCallback(listListener);
        }
        this.items = items;
        if (this.items instanceof ObservableList) {
          if (listListener == null) {
            listListener = new ImageListListener(this);
          }
          ((ObservableList) this.items).addOnListChangedCallback(listListener);
        }
        notifyDataSetChanged();
      }
    }

    @Override public final androidx.fragment.app.Fragment getItem(int position) {
      return ImageFragment.newInstance(items.get(position));
    }

    @Override public final int getCount() {
      return items.size();
    }

    @Override public final int getItemPosition(Object object) {
      // Returning POSITION_NONE makes every page be recreated on notifyDataSetChanged, since after
      // a list change an old fragment's image may sit elsewhere or be gone.
      return POSITION_NONE; // new items positions are unknown
    }

    static final class ImageListListener extends ObservableList.OnListChangedCallback<ObservableList<VfsPath>> {
      /**
       * Held weakly so the list, which lives in the view model and can outlast the activity, does
       * not keep the adapter and its fragment manager alive.
       */
      private final WeakReference<androidx.viewpager.widget.PagerAdapter> adapterRef;

      ImageListListener(androidx.viewpager.widget.PagerAdapter adapter) {
        adapterRef = new WeakReference<>(adapter);
      }

      /**
       * Every kind of list change falls back to this full refresh.
       */
      @Override public final void onChanged(ObservableList<VfsPath> sender) {
        androidx.viewpager.widget.PagerAdapter adapter = adapterRef.get();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }

      @Override public final void onItemRangeChanged(ObservableList<VfsPath> sender, int start, int count) {
        onChanged(sender);
      }

      @Override public final void onItemRangeMoved(ObservableList<VfsPath> sender, int from, int to, int count) {
        onChanged(sender);
      }

      @Override public final void onItemRangeInserted(ObservableList<VfsPath> sender, int start, int count) {
        onChanged(sender);
      }

      @Override public final void onItemRangeRemoved(ObservableList<VfsPath> sender, int start, int count) {
        onChanged(sender);
      }
    }
  }
}
