/*
 * Wraps a RecyclerView so that, when the layout attributes enable it, a FastScrollOverlay is built
 * at inflation from the thumb and track drawables. Each attach points the overlay at this list,
 * registers its scroll listener and places it in the parent. Each detach undoes the listener and
 * the reference, then drops the adapter.
 */
package mao.fastscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowses.R;

public class FastScrollRecyclerView extends RecyclerView {
	private FastScrollOverlay scrollOverlay;

	/**
	 * Instantiates a new view.
	 */
	public FastScrollRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, (byte) 0);
	}

	/**
	 * Instantiates a new view and, if enabled in the attributes, its fast scroll overlay.
	 */
	private FastScrollRecyclerView(Context context, AttributeSet attrs, byte marker) {
		super(context, attrs, 0);
		if (attrs == null) {
			return;
		}
		final TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.FastRecyclerView, 0, 0);
		try {
			if (styled.getBoolean(R.styleable.FastRecyclerView_myFastScrollEnabled, false)) {
				// The thumb drawable must be a StateListDrawable or this cast throws
				// ClassCastException; a missing attribute gives null, which casts without error.
				final StateListDrawable verticalThumb = (StateListDrawable) styled.getDrawable(
					 R.styleable.FastRecyclerView_myFastScrollVerticalThumbDrawable);
				final Drawable verticalTrack = styled.getDrawable(
					 R.styleable.FastRecyclerView_myFastScrollVerticalTrackDrawable);
				scrollOverlay = new FastScrollOverlay(context, verticalThumb, verticalTrack);
			}
		} finally {
			// Recycling in finally returns the TypedArray even when the cast above throws.
			styled.recycle();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (scrollOverlay != null) {
			scrollOverlay.recyclerView = this;
			if (scrollOverlay.recyclerView != null) {
				scrollOverlay.recyclerView.addOnScrollListener(scrollOverlay.listener);
			}
		}
		ViewParent parent = getParent();
		if (parent instanceof ViewGroup) {
			if (scrollOverlay != null) {
				ViewGroup group = (ViewGroup) parent;
				// Added on the first attach; a tree reattached to the same parent still holds it.
				if (scrollOverlay.getParent() != group) group.addView(scrollOverlay);
				scrollOverlay.setLayoutParams(group);
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (scrollOverlay != null && scrollOverlay.recyclerView != null) {
			scrollOverlay.recyclerView.removeOnScrollListener(scrollOverlay.listener);
			// Clearing the reference right after removing the listener keeps attach and detach
			// paired, so repeated cycles do not stack listeners.
			scrollOverlay.recyclerView = null;
		}
		super.onDetachedFromWindow();
		// The adapter is dropped on every detach, so whoever reattaches this list must set its
		// adapter again.
		if (getAdapter() != null) {
			setAdapter(null);
		}
	}
}
