/*
 * Draws and hit-tests a fast-scroll thumb and track at the right edge of a TextView. An int state
 * moves between 0 (inactive), visible, dragging and fading. setState keeps the pending fade
 * callback, the view's fastScrollActive flag and invalidation in step with that state.
 * FadeRunnable first switches to fading, then on later runs lowers alpha until it reaches 0 and
 * returns the scroller to state 0.
 */
package renrovik.commons.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import mao.resid.ResourceIds;

final class FastScroller {
  private static final int STATE_VISIBLE = 2;
  private static final int STATE_DRAGGING = 3;
  private static final int STATE_FADING = 4;
  /** The Drawable for the track. */
  Drawable trackDrawable;

  /** The Drawable for the thumb. */
  Drawable thumbDrawable;

  /** The width of the track. */
  int trackWidth;

  /** The width of the thumb. */
  int thumbWidth;

  /** The height of the thumb. */
  int thumbHeight;

  /** The top location of the thumb. */
  int thumbTop;

  /** Whether the fast scroller is enabled. */
  boolean enabled;

  /** Fades the controls out. */
  FadeRunnable fadeRunnable;

  TextView textView;

  int state;

  boolean isDragging;

  int dragStartY;

  int activePointerId = -1;

  /** Handler used for callbacks. */
  Handler handler = new Handler();

  long lastTouchTime = 0L;

  static int [] stateEmptySet = {android.R.attr.state_empty};
  static int [] stateFocusedPressedSet = {android.R.attr.state_pressed, android.R.attr.state_focused};

  /**
   * Reusable {@link Runnable} for fading controls and disabling fast
   * scrolling.
   */
  public final class FadeRunnable implements Runnable {
    long startTime;
    long duration;

    /**
     * Alpha falls linearly from 208 to 0 over duration while fading; for example, 100 ms into a
     * 200 ms fade gives 208 - 208*100/200 = 104. The long math multiplies before dividing, so no
     * precision is lost.
     */
    final int computeAlpha() {
      if (state != STATE_FADING) {
        return 208;
      }

      final long currentTime = SystemClock.uptimeMillis();
      if (currentTime > startTime + duration) {
        return 0;
      }

      return (int) (208 - 208 * (currentTime - startTime) / duration);
    }

    @Override
    public final void run() {
      // A run outside the fading state only starts a 200 ms fade; the alpha steps happen on later
      // runs.
      if (state != STATE_FADING) {
        duration = 200;
        startTime = SystemClock.uptimeMillis();
        setState(STATE_FADING);
        return;
      }

      if (computeAlpha() > 0) {
        textView.invalidate();
      } else {
        setState(0);
      }
    }
  }

  FastScroller(TextView textView) {
    this.textView = textView;

    final Context context = textView.getContext();
    // The material drawables are loaded through Context#getDrawable, available from API 21
    if (Build.VERSION.SDK_INT >= 21) {
      thumbDrawable = context.getDrawable(ResourceIds.ViewDrawables.fastscroll_thumb_material);
      trackDrawable = context.getDrawable(ResourceIds.ViewDrawables.fastscroll_track_material);
    } else {
      thumbDrawable = context.getResources().getDrawable(ResourceIds.ViewDrawables.fastscroll_thumb_holo);
      trackDrawable = context.getResources().getDrawable(ResourceIds.ViewDrawables.fastscroll_track_holo_light);
    }

    // Sizes are read once from the drawables' intrinsic dimensions, and updateDrawableBounds
    // reuses them.
    thumbWidth = thumbDrawable.getIntrinsicWidth();
    thumbHeight = thumbDrawable.getIntrinsicHeight();
    trackWidth = trackDrawable.getIntrinsicWidth();
    enabled = true;

    fadeRunnable = new FadeRunnable();
    state = 0;
  }

  final void updateDrawableBounds() {
    final int width = textView.getWidth();

    // The thumb is pinned to the top-right corner, and the track spans the full view height; both
    // sit flush with the right edge.
    thumbDrawable.setBounds(width - thumbWidth, 0,
        width, thumbHeight);
    thumbDrawable.setAlpha(208);
    thumbDrawable.setState(stateEmptySet);

    trackDrawable.setBounds(width - trackWidth, 0,
        width, textView.getHeight());
    trackDrawable.setAlpha(208);
  }

  public final void setState(int state) {
    switch (state) {
      case 0:
        handler.removeCallbacks(fadeRunnable);
        textView.fastScrollActive = false;
        textView.invalidate();
        break;

      case STATE_VISIBLE:
        // Bounds are recomputed only when entering the visible state, not on repeated calls.
        if (this.state != STATE_VISIBLE) {
          updateDrawableBounds();
        }
        handler.removeCallbacks(fadeRunnable);
        break;

      case STATE_DRAGGING:
        handler.removeCallbacks(fadeRunnable);
        break;

      case STATE_FADING:
        final int width = textView.getWidth();
        // Only the thumb's rectangle at thumbTop is redrawn when fading starts.
        textView.invalidate(width - thumbWidth, thumbTop, width, thumbHeight + thumbTop);
        break;
    }

    this.state = state;
  }

  final boolean isPointOnThumb(float x, float y) {
    final int width = textView.getWidth();
    // The hit area is twice the thumb width, measured from the right edge; with width 1000 and
    // thumbWidth 20, x must exceed 960.
    if (x > width - thumbWidth * 2 && y >= thumbTop && y <= thumbTop + thumbHeight) {
      return true;
    }

    return false;
  }
}
