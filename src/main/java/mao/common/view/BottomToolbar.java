/*
 * A Toolbar that slides into view and reports when it has been shown or hidden to a
 * StateChangedListener. show() makes it visible and animates translationY back to 0, then calls
 * onShow when the animation ends. HideListener finishes a hide animation by setting the view GONE
 * and calling onHide. addView stretches any ActionMenuView to full width.
 */
package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import mao.filebrowses.R;

public class BottomToolbar extends Toolbar {

    /**
     * One shared interpolator instance, used by show() for its easing curve.
     */
    public static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    public BottomToolbar.StateChangedListener stateChangedListener;

    /**
     * The animator of the last show, so a hide can cancel it first.
     */
    public ViewPropertyAnimatorCompat currentAnimator;

    public BottomToolbar(final Context context, final AttributeSet attrs) {
        // Wrapping the context applies the bottom-toolbar theme to this view and to everything it
        // inflates.
        super(new ContextThemeWrapper(context, R.style.AppTheme_BottomToolbarTheme), attrs);
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        if (child instanceof ActionMenuView) {
            // This changes the caller's params object before it reaches super.addView.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        super.addView(child, params);
    }

    public final void show() {
        // The view must be VISIBLE before animating, since HideListener leaves it GONE and a GONE
        // view is not drawn.
        this.setVisibility(View.VISIBLE);
        currentAnimator = ViewCompat.animate(this);
        currentAnimator.translationY(0.f)
                .setInterpolator(INTERPOLATOR)
                .withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationEnd(final View v) {
                // The callback receives the animated view; the type check guards the cast, and the
                // listener is read only then, so one set after show() is still called.
                if (v instanceof BottomToolbar) {
                    final BottomToolbar toolbar = (BottomToolbar) v;
                    final BottomToolbar.StateChangedListener listener = toolbar.stateChangedListener;
                    if (listener != null) {
                        listener.onShow();
                    }
                }
            }

            @Override
            public void onAnimationStart(final View v) {
            }

            // A cancelled show does nothing here, so onShow is not called for it.
            @Override
            public void onAnimationCancel(final View v) {
            }
        }).start();
    }

    /**
     * Null is accepted, because both callback paths check for a null listener.
     */
    public void setStateChangedListener(final BottomToolbar.StateChangedListener listener) {
        stateChangedListener = listener;
    }

    /**
     * Ends a hide: sets the toolbar GONE, then tells its listener.
     */
    public static final class HideListener implements ViewPropertyAnimatorListener {

        @Override
        public void onAnimationEnd(final View v) {
            // The view is set GONE before onHide runs, so the listener already sees the final
            // state.
            v.setVisibility(View.GONE);
            if (v instanceof BottomToolbar) {
                final BottomToolbar.StateChangedListener listener = ((BottomToolbar) v).stateChangedListener;
                if (listener != null) {
                    listener.onHide();
                }
            }
        }

        @Override
        public void onAnimationStart(final View v) {
        }

        @Override
        public void onAnimationCancel(final View v) {
        }
    }

    /**
     * onShow follows the end of a show() animation; onHide follows the end of an animation that
     * uses HideListener.
     */
    public interface StateChangedListener {

        void onHide();

        void onShow();

    }


}
