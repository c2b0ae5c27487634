package mao.fastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View laid over a RecyclerView, as a sibling in its parent, that draws a track and a thumb along
 * the list's right edge while it scrolls. Dragging the thumb scrolls the list; every other touch
 * falls through to the list below.
 */
@SuppressLint("ViewConstructor")
public class FastScrollOverlay extends View {
	/**
	 * Set on the thumb while dragging, so a StateListDrawable can show its pressed look.
	 */
	private static final int[] PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};
	private static final int[] EMPTY_STATE_SET = new int[0];
	/** How long the scroller stays after the list stops, in ms. */
	private static final long HIDE_DELAY = 1500;

	private final StateListDrawable thumb;
	private final Drawable track;
	private final int thumbWidth;
	private final int minThumbHeight;
	private boolean visible;
	private boolean dragging;

	/** Set by FastScrollRecyclerView while it is attached; null otherwise. */
	RecyclerView recyclerView;

	/** Added to the list by FastScrollRecyclerView; shows the scroller and redraws it. */
	final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			if (dx != 0 || dy != 0) {
				show();
			}
		}
	};

	/**
	 * Only hides the scroller. No hide is queued while a drag is in progress.
	 */
	private final Runnable hideRunnable = () -> {
		visible = false;
		invalidate();
	};

	public FastScrollOverlay(Context context, StateListDrawable thumb, Drawable track) {
		super(context);
		this.thumb = thumb;
		this.track = track;
		// getIntrinsicWidth gives -1 for a drawable with no size. Both that and a missing thumb
		// take the 8dp default.
		int width = thumb != null ? thumb.getIntrinsicWidth() : -1;
		// A thumb without its own width gets 8dp.
		float density = context.getResources().getDisplayMetrics().density;
		thumbWidth = width > 0 ? width : Math.round(8 * density);
		// The thumb is never shorter than 32dp, so it can still be grabbed on long lists. At
		// density 2 that is 64px.
		minThumbHeight = Math.round(32 * density);
	}

	/**
	 * Stretches the overlay over the whole parent, keeping the params type the parent gave it on
	 * addView.
	 */
	public void setLayoutParams(ViewGroup parent) {
		// getLayoutParams is null until the view is added, so this must run after parent.addView.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		parent.updateViewLayout(this, params);
	}

	private void show() {
		visible = true;
		// Each scroll restarts the full delay. While dragging nothing is queued, and ACTION_UP
		// calls show again to queue the hide.
		removeCallbacks(hideRunnable);
		if (!dragging) {
			postDelayed(hideRunnable, HIDE_DELAY);
		}
		invalidate();
	}

	private boolean canScroll() {
		RecyclerView rv = recyclerView;
		// This is also false when the content fits in the list. That keeps thumbHeight and
		// thumbTop from dividing by zero.
		return rv != null && rv.computeVerticalScrollRange() > rv.computeVerticalScrollExtent();
	}

	private int thumbHeight() {
		RecyclerView rv = recyclerView;
		int height = rv.getHeight();
		// The long product avoids int overflow. For example, height 1000, extent 1000 and range
		// 10000 give 100. The result is raised to minThumbHeight and capped at the list height.
		int byRatio = (int) ((long) height * rv.computeVerticalScrollExtent() / rv.computeVerticalScrollRange());
		return Math.min(height, Math.max(minThumbHeight, byRatio));
	}

	/** The thumb's top, relative to the list's top. */
	private int thumbTop() {
		RecyclerView rv = recyclerView;
		int scrollable = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
		int travel = rv.getHeight() - thumbHeight();
		// Example: height 1000 and thumb 100 give a travel of 900. Offset 4500 of a scrollable
		// 9000 then puts the thumb top at 450.
		return (int) ((long) travel * rv.computeVerticalScrollOffset() / scrollable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// hideRunnable clears visible after HIDE_DELAY. canScroll also guards the divisions in
		// thumbHeight and thumbTop.
		if (!visible || !canScroll()) {
			return;
		}
		RecyclerView rv = recyclerView;
		// The list is a sibling, so its bounds are moved into this view's coordinates.
		int left = rv.getRight() - getLeft() - thumbWidth;
		int top = rv.getTop() - getTop();
		int right = left + thumbWidth;
		if (track != null) {
			track.setBounds(left, top, right, top + rv.getHeight());
			track.draw(canvas);
		}
		if (thumb != null) {
			int thumbTop = top + thumbTop();
			thumb.setState(dragging ? PRESSED_STATE_SET : EMPTY_STATE_SET);
			thumb.setBounds(left, thumbTop, right, thumbTop + thumbHeight());
			thumb.draw(canvas);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		RecyclerView rv = recyclerView;
		// This also covers an overlay with no list set, so every touch falls through to the views
		// below.
		if (!canScroll()) {
			return false;
		}
		// y relative to the list's top
		float y = event.getY() - (rv.getTop() - getTop());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float x = event.getX() - (rv.getRight() - getLeft() - thumbWidth);
				int thumbTop = thumbTop();
				// Only a press on the visible thumb starts a drag.
				if (!visible || x < 0 || x > thumbWidth || y < thumbTop || y > thumbTop + thumbHeight()) {
					return false;
				}
				dragging = true;
				// Keeps ancestors from intercepting the rest of this drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				show();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					int travel = rv.getHeight() - thumbHeight();
					// Centres the thumb under the finger and clamps the result to 0..1. For
					// example, travel 900, thumb 100 and y 500 give (500 - 50) / 900 = 0.5.
					float fraction = travel <= 0 ? 0 : Math.max(0, Math.min(1, (y - thumbHeight() / 2f) / travel));
					int scrollable = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
					// scrollBy takes a distance, so the current offset is subtracted from the
					// target offset.
					rv.scrollBy(0, Math.round(fraction * scrollable) - rv.computeVerticalScrollOffset());
					invalidate();
				}
				return dragging;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					show();
					return true;
				}
				return false;
			default:
				// Other actions, such as a second pointer, are consumed only during a drag.
				return dragging;
		}
	}
}
