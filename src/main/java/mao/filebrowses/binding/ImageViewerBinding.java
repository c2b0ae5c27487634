/*
 * Holds the image viewer screen's pager and toolbar together with an ImageViewerViewModel
 * variable, and leaves setViewer to a subclass.
 */
package mao.filebrowses.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import mao.filebrowses.plugin.imageviewer.HackyViewPager;
import mao.filebrowses.plugin.imageviewer.ImageViewerViewModel;

public abstract class ImageViewerBinding extends ViewDataBinding {

  public final HackyViewPager viewPager;

  public final Toolbar toolbar;

  protected ImageViewerViewModel viewer;

  protected ImageViewerBinding(androidx.databinding.DataBindingComponent _bindingComponent, View _root,
      HackyViewPager viewPager, Toolbar toolbar) {
    // Reserves two observable slots for the subclass to register observed objects in.
    super(_bindingComponent, _root, 2);
    this.viewPager = viewPager;
    this.toolbar = toolbar;
  }

  public abstract void setViewer(ImageViewerViewModel viewer);
}
