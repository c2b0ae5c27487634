/*
 * Shows one image in a zoomable view and toggles the viewer's full-screen mode on tap. The file
 * travels in the fragment's arguments: newInstance stores it and onAttach reads it back, so it is
 * there again after the fragment is recreated. Once the view exists, Glide loads the file with no
 * disk cache and makes the root view visible when the image is ready. A tap hides or shows the
 * host's action bar and system bars together, using the flags the host activity prepared.
 */
package mao.filebrowses.plugin.imageviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import mao.filebrowses.R;
import app.util.Preconditions;

import org.tallafen.path.VfsPath;

public final class ImageFragment extends Fragment {

  private VfsPath file;

  private PhotoView photoView;


  public static ImageFragment newInstance(VfsPath file) {
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    ImageFragment fragment = new ImageFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent; the pager attaches the returned view itself.
    View root = inflater.inflate(R.layout.fragment_image_viewer, null, false);
    photoView = root.findViewById(R.id.image);
    return root;
  }

  @Override public final void onAttach(Context context) {
    super.onAttach(context);
    Bundle args = getArguments();
    Preconditions.requireNonNull(args);
    file = args.getParcelable("file");
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    // With the disk cache off, the file is decoded afresh each time instead of being stored on
    // disk.
    RequestOptions loadOptions = new RequestOptions()
      .diskCacheStrategy(DiskCacheStrategy.NONE);

    // make the view visible once the image is ready
    com.bumptech.glide.request.target.DrawableImageViewTarget target = new com.bumptech.glide.request.target.DrawableImageViewTarget(photoView) {
      @Override public final void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
        super.onResourceReady(resource, transition);
        getView().setVisibility(View.VISIBLE);
      }
    };
    Glide.with(this).load(file)
      .apply(loadOptions)
      .into(target);

    // Tapping flips between two states keyed on the action bar. When it is shown, the viewer's
    // uiFlags bits are ORed into the decor view's flags and the bar is hidden. When it is hidden,
    // those bits are cleared and the bar is shown. Other flag bits are left as they were.
    photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
      @Override
      public final void onViewTap(View view, float x, float y) {
        androidx.fragment.app.FragmentActivity activity = ImageFragment.this.getActivity();
        // Only an ImageViewerActivity host has uiFlags; taps under any other host do nothing.
        if (activity instanceof ImageViewerActivity) {
          ImageViewerActivity viewer = (ImageViewerActivity) activity;
          boolean isShowing = viewer.getSupportActionBar().isShowing();
          if (isShowing) {
            int systemUiVisibility = viewer.getWindow().getDecorView().getSystemUiVisibility();
            systemUiVisibility |= viewer.uiFlags;
            viewer.getWindow().getDecorView()
              .setSystemUiVisibility(systemUiVisibility);

            // we hide status bar, hide action bar
            viewer.getSupportActionBar().hide();
          } else {
            int systemUiVisibility = viewer.getWindow().getDecorView().getSystemUiVisibility();
            systemUiVisibility &= ~viewer.uiFlags;
            viewer.getWindow().getDecorView()
              .setSystemUiVisibility(systemUiVisibility);

            viewer.getSupportActionBar().show();
          }
        }
      }
    });
  }
}
