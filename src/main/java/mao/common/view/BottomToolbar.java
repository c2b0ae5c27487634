package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.h.q;
import androidx.core.h.v;

import mao.filebrowses.R;

public class BottomToolbar extends Toolbar {

    /**
     * One interpolator instance shared by all toolbars.
     */
    public static final Interpolator INTERPOLATOR = new androidx.g.a.a.b_2();

    /**
     * Public, and also set through setStateChangedListener; read each time the callback fires.
     */
    public BottomToolbar.StateChangedListener stateChangedListener;

    public BottomToolbar(final Context context, final AttributeSet attrs) {
        // Wraps the caller's context so the bottom-toolbar theme applies to this view and its
        // children.
        super(new ContextThemeWrapper(context, R.style.AppTheme_BottomToolbarTheme), attrs);
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        // Stretches the action menu to the toolbar's full width before it is added.
        if (child instanceof ActionMenuView) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        super.addView(child, params);
    }

    public final void hide() {
        this.setVisibility(View.VISIBLE);
        q.o(this).b(0.f)
                .a(INTERPOLATOR)
                .d().a(new v() {
            @Override
            public void b(final View v) {
                // The callback receives the animated view; the type check guards the cast, and the
                // listener is read only then, so one set after hide() is still called.
                if (v instanceof BottomToolbar) {
                    final BottomToolbar toolbar = (BottomToolbar) v;
                    final BottomToolbar.StateChangedListener listener = toolbar.stateChangedListener;
                    if (listener != null) {
                        listener.onShow();
                    }
                }
            }

            @Override
            public void a(final View v) {
            }

            @Override
            public void c(final View v) {
            }
        }).c();
    }

    public void setStateChangedListener(final BottomToolbar.StateChangedListener listener) {
        stateChangedListener = listener;
    }

    public interface StateChangedListener {

        void onHide();

        void onShow();

    }


}
