package mao.filebrowses.plugin.imageviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.f.a.d;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.f;
import com.bumptech.glide.load.b.j;
import com.github.chrisbanes.photoview.PhotoView;

import mao.filebrowses.R;
import app.glide.GlideRequestManager;
import app.util.Preconditions;

import org.tallafen.path.VfsPath;

/**
 * One page of the viewer, showing a single image with zoom.
 */
public final class ImageFragment extends d {

  private VfsPath file;

  private PhotoView photoView;


  /**
   * The file travels in the arguments so the fragment can be recreated with it.
   */
  public static ImageFragment newInstance(VfsPath file) {
    Bundle args = new Bundle();
    args.putParcelable("file", file);
    ImageFragment fragment = new ImageFragment();
    fragment.f(args);
    return fragment;
  }

  @Override public final View a(LayoutInflater inflater, ViewGroup container) {
    // The view is created detached and not attached to the container; the pager adds it itself.
    View root = inflater.inflate(R.layout.fragment_image_viewer, null, false);
    photoView = root.findViewById(R.id.image);
    return root;
  }

  @Override public final void a(Context context) {
    super.a(context);
    Bundle args = q;
    // A fragment made without newInstance has no arguments and fails here.
    Preconditions.requireNonNull(args);
    file = args.getParcelable("file");
  }

  @Override
  public final void a(View view, Bundle savedInstanceState) {
    f loadOptions = new f()
      .a(j.b);

    // make the view visible once the image is ready
    com.bumptech.glide.f.a.c_2 target = new com.bumptech.glide.f.a.c_2(photoView) {
      @Override public final void a(Drawable resource, com.bumptech.glide.f.b.b_2<? super Drawable> transition) {
        super.a(resource, transition);
        ((ImageView) e()).setVisibility(View.VISIBLE);
      }
    };
    GlideRequestManager grm = (GlideRequestManager) e_2.a(this);
    grm.b(file)
      .c(loadOptions)
      .a(target);

    // A tap toggles between full screen and visible bars.
    photoView.setOnViewTapListener(new com.github.chrisbanes.photoview.j() {
      @Override
      public final void a() {
        androidx.f.a.e context = ImageFragment.this.k();
        if (context instanceof ImageViewerActivity) {
          ImageViewerActivity primaryActivity = (ImageViewerActivity) context;
          boolean isShowing = primaryActivity.d().a().d();
          if (isShowing) {
            int systemUiVisibility = primaryActivity.getWindow().getDecorView().getSystemUiVisibility();
            // The flags are OR-ed in to keep other visibility bits already set.
            systemUiVisibility |= primaryActivity.uiFlags;
            primaryActivity.getWindow().getDecorView()
              .setSystemUiVisibility(systemUiVisibility);

            // we hide status bar, hide action bar
            primaryActivity.d().a().c();
          } else {
            int systemUiVisibility = primaryActivity.getWindow().getDecorView().getSystemUiVisibility();
            // Only the viewer's own flags are cleared; other bits are left as they were.
            systemUiVisibility &= ~primaryActivity.uiFlags;
            primaryActivity.getWindow().getDecorView()
              .setSystemUiVisibility(systemUiVisibility);

            primaryActivity.d().a().b();
          }
        }
      }
    });
  }
}
