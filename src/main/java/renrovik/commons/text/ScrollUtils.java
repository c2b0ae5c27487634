package renrovik.commons.text;

import android.content.Context;
import android.text.NoCopySpan;
import android.view.VelocityTracker;
import android.widget.Scroller;

public final class ScrollUtils {
  public static void scrollToClamped(TextView view, int scrollX, int scrollY) {
    final int maxRight = view.getMaxScrollRight();
    final int totalHorizontalPadding = view.getTotalPaddingRight() + view.getTotalPaddingLeft();
    final int clientWidth = view.getWidth() - totalHorizontalPadding;
    // maxRight - clientWidth is applied before the floor of 0, so content narrower than the view
    // still scrolls to 0.
    scrollX = Math.min(scrollX, maxRight - clientWidth);
    scrollX = Math.max(scrollX, 0);
    view.scrollTo(scrollX, scrollY);
  }

  /** Runnable that scrolls a {@link TextView} while a fling runs. */
  public static final class FlingRunnable implements Runnable {

    /** TextView with text to scroll */
    public TextView targetView = null;

    /** State of the fling; 3 while it runs, -1 when stopped. */
    public int flingState = -1;

    /** last Y-value during fling scrolling. */
    public int lastScrollY;

    /** Scroller that computes the fling positions. */
    public final Scroller scroller;



    /** Constructor for an instance of this class.
     * @param context of the View to scroll.
     */
    public FlingRunnable(Context context) {
      this.scroller = new Scroller(context);
    }

    public static void stopFling(final FlingRunnable runnable) {
      runnable.stop();
    }

    private void stop() {
      flingState = -1;
      final TextView targetView = this.targetView;
      if (targetView != null) {
        targetView.removeCallbacks(this);
        this.targetView = null;
      }
    }

    @Override
    public final void run() {
      // 3 marks a running fling. Any other state makes a queued run do nothing.
      if (flingState != 3) {
        return;
      }

      final Scroller scroller = this.scroller;
      boolean more = scroller.computeScrollOffset();
      final int x = scroller.getCurrX();
      final int y = scroller.getCurrY();
      final TextView targetView = this.targetView;
      final RenrovikLayout layout = targetView.getRenrovikLayout();

      int maxY = targetView.getTotalPaddingBottom() + targetView.getTotalPaddingTop();
      // maxY is the layout height minus the visible client height. It can be negative, and the
      // floor of 0 then applies.
      maxY = layout.getHeight() - (targetView.getHeight() - maxY);
      int clampedY = Math.max(Math.min(y, maxY), 0);
      scrollToClamped(targetView, x, clampedY);
      // Stop once the fling is over or the vertical position no longer changes
      final int delta = lastScrollY - clampedY;

      // The fling also stops when clamping holds Y still, for example at the top or bottom edge.
      if (!more || delta == 0) {
        stop();
      } else {
        targetView.invalidate();
        lastScrollY = clampedY;
        targetView.post(this);
      }
    }
  }

  /**
   * A NoCopySpan, so it is not copied along with the text it is attached to.
   */
  public static class TouchState implements NoCopySpan {
    public TouchState(float x, float y, int scrollX, int scrollY) {
      super();
      this.downX = x;
      this.downY = y;
      this.startScrollX = scrollX;
      this.startScrollY = scrollY;
      this.velocityTracker = null;
      flingRunnable = null;
    }

    // initial (x, y) where the finger touched the screen.
    public float downX;

    public float downY;

    // initial scroll position


    public int startScrollX;


    public int startScrollY;

    /** hold the velocity of the touch gesture */
    public VelocityTracker velocityTracker;

    /** The running fling, if any. */
    public FlingRunnable flingRunnable;

    public boolean isScrolling;

    public boolean isFlinging;
  }
}
