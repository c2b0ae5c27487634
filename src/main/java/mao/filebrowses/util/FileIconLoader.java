/*
 * Loads a file or folder icon into an ImageView with Glide, choosing a placeholder by file
 * category and, for folders, a transformed folder thumbnail. A single RequestOptions object is
 * built with resource disk caching and then applied to the main request for the path.
 */
package mao.filebrowses.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import mao.filebrowses.R;
import mao.filebrowses.ui.BaseActivity;
import app.glide.FolderOverlayTransformation;
import app.glide.GlideRequestManager;
import app.util.FileTypes;

import org.tallafen.path.VfsPath;

public final class FileIconLoader {

  @SuppressLint("CheckResult")
  public static void loadFileIcon(ImageView iconView, VfsPath vfsPath, boolean isDir) {
    Context context = iconView.getContext();
    final FolderOverlayTransformation transformation = new FolderOverlayTransformation(context, vfsPath, isDir);
    final RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    // Stays null for files, which Glide takes to mean no thumbnail request.
    RequestBuilder<Drawable> thumbnailRequest = null;
    // Folders get the overlay transformation on the shared options, then a thumbnail request for
    // the folder drawable built with those options, and finally a folder placeholder added
    // afterwards.
    if (isDir) {
      options.transform(transformation);
      thumbnailRequest = Glide
          .with(context)
          .load(R.drawable.ic_folder_alpha)
          .apply(options);
      options.placeholder(R.drawable.ic_item_folder);
    } else {
      // Categories 1 to 7 each pick a matching icon; any other value, such as 0 or 8, keeps
      // ic_item_other.
      int fileCategory = FileTypes.getFileCategory(vfsPath.name);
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
      options.placeholder(resId);
    }
    ((GlideRequestManager) Glide.with(BaseActivity.currentActivity)).loadDrawable(vfsPath)
        .apply(options)
        .thumbnail(thumbnailRequest)
        .into(iconView);
  }
}
