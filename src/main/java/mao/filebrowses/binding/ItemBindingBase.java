/*
 * Holds a file row's icon, title and subtitle views and the FileEntry bound to them. A subclass
 * supplies the views and implements setFileItemModel.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.ui.browser.FileEntry;

/**
 * Common base class for layout item binding.
 */
public abstract class ItemBindingBase extends ViewDataBinding {

  public final ImageView icon;
  public final TextView title;
  public final TextView subtitle;

  protected ItemBindingBase(DataBindingComponent bindingComponent, View root,
      ImageView icon, TextView title, TextView subtitle) {
    // Reserves one observable slot, which ItemCheckableBinding uses for the FileEntry.
    super(bindingComponent, root, 1);

    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
  }

  protected FileEntry file;

  public abstract void setFileItemModel(FileEntry fileItem);

}
