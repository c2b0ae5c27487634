package mao.filebrowses.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.f;
import com.bumptech.glide.k;
import com.bumptech.glide.load.b.j;

import mao.filebrowses.R;
import mao.filebrowses.ui.BaseActivity;
import app.glide.FolderOverlayTransformation;
import app.glide.GlideRequestManager;
import app.util.FileTypes;

import org.tallafen.path.h;

public final class FileIconLoader {

  @SuppressLint("CheckResult")
  public static void loadFileIcon(ImageView iconView, h vfsPath, boolean isDir) {
    Context context = iconView.getContext();
    final FolderOverlayTransformation transformation = new FolderOverlayTransformation(context, vfsPath, isDir);
    // The same options object is mutated below, so the folder transformation and placeholder end
    // up on both the thumbnail and the main request.
    final f options = new f().a(j.d);
    k<Drawable> thumbnailRequest = null;
    if (isDir) {
      options.a(transformation);
      thumbnailRequest = e_2
          .b(context)
          .a(Integer.valueOf(R.drawable.ic_folder_alpha))
          .a(options);
      options.a(R.drawable.ic_item_folder);
    } else {
      // Categories outside 1 to 7 fall through to the generic item icon.
      int fileCategory = FileTypes.getFileCategory(vfsPath.a);
      int resId = R.drawable.ic_item_other;
      switch (fileCategory) {
        case 1:
          resId = R.drawable.ic_item_apk;
          break;
        case 2:
          resId = R.drawable.ic_item_image;
          break;
        case 3:
          resId = R.drawable.ic_item_text;
          break;
        case 4:
          resId = R.drawable.ic_item_music;
          break;
        case 5:
          resId = R.drawable.ic_item_movie;
          break;
        case 6:
          resId = R.drawable.ic_item_archive;
          break;
        case 7:
          resId = R.drawable.ic_item_script;
          break;
      }
      options.a(resId);
    }
    ((GlideRequestManager) e_2.a(BaseActivity.glideContext)).loadDrawable(vfsPath)
        .c(options)
        .b(thumbnailRequest)
        .a(iconView);
  }
}
