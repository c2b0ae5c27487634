package mao.filebrowses.plugin.imageviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The viewer's pager. A pinch on the zoomable page can leave ViewPager with a pointer index it no
 * longer has, and its onInterceptTouchEvent then throws IllegalArgumentException; such an event
 * is left to the page instead.
 */
public class HackyViewPager extends ViewPager {

  /**
   * Used when the pager is created in code.
   */
  public HackyViewPager(Context context) {
    super(context);
  }

  /**
   * Used when the pager is inflated from XML.
   */
  public HackyViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    try {
      return super.onInterceptTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      // false lets the event go on to the page instead of starting a pager drag.
      return false;
    }
  }
}
