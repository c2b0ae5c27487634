package mao.filebrowses.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.a.a.a_2;

import mao.filebrowses.R;

public final class ToolbarUtils {

  /**
   * Only acts when the navigation icon is an a_2 drawable; any other icon is ignored.
   */
  public static void attachArrowCallback(Toolbar toolbar, a_2.b_2 callback) {
    Drawable upArrowDrawable = toolbar.getNavigationIcon();
    if (upArrowDrawable instanceof a_2) {
      a_2 arrow = (a_2) upArrowDrawable;
      // Stops any running animation and swaps the callback under the drawable's lock, so the
      // restart never runs with the old callback.
      synchronized (arrow.a) {
        if (arrow.c) {
          arrow.g.b();
        }
        arrow.d_3 = callback;
        arrow.start();
      }
    }
  }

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

  /**
   * The views are looked up once and cached in the toolbar tag. Any other object stored as the tag
   * makes the cast fail.
   */
  public static ToolbarViews getViews(Toolbar toolbar) {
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
