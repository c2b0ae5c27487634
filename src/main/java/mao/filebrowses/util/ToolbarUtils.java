/*
 * Helpers for a toolbar with a custom title area: one animates a material menu navigation icon,
 * and the other finds the content, title and subtitle views once and caches them in the toolbar's
 * tag.
 */
package mao.filebrowses.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;

import mao.filebrowses.R;

public final class ToolbarUtils {

  /**
   * Only acts when the navigation icon is a MaterialMenuDrawable; any other icon is ignored.
   */
  public static void setMenuIconState(Toolbar toolbar, MaterialMenuDrawable.IconState state) {
    Drawable icon = toolbar.getNavigationIcon();
    if (icon instanceof MaterialMenuDrawable) {
      MaterialMenuDrawable menuDrawable = (MaterialMenuDrawable) icon;
      // Stops any running animation and animates to the new state.
      menuDrawable.animateIconState(state);
    }
  }

  /**
   * The constructor is package-private, so instances come only from getViews; any field is null
   * when the toolbar lacks the matching id.
   */
  public static final class ToolbarViews {
    public final View contentView;
    public final TextView titleView;
    public final TextView subtitleView;

    ToolbarViews(View contentView, TextView titleView, TextView subtitleView) {
      this.contentView = contentView;
      this.titleView = titleView;
      this.subtitleView = subtitleView;
    }
  }

  public static ToolbarViews getViews(Toolbar toolbar) {
    // The tag must not be used by other code, because anything other than a ToolbarViews in it
    // makes the cast fail; the first call's lookup results, nulls included, are reused on every
    // later call.
    Object tag = toolbar.getTag();
    if (tag == null) {
      View contentView = toolbar.findViewById(R.id.toolbar_content);
      TextView titleView = toolbar.findViewById(R.id.tv_title);
      TextView subtitleView = toolbar.findViewById(R.id.tv_subtitle);
      ToolbarViews views = new ToolbarViews(contentView, titleView, subtitleView);
      toolbar.setTag(views);
      return views;
    } else {
      return (ToolbarViews) tag;
    }
  }
}
