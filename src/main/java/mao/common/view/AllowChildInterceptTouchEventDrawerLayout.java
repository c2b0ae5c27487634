/*
 * A DrawerLayout that, while its start drawer is open, stops intercepting touches that land on one
 * registered child view as long as that child can still scroll right. Those gestures then reach
 * the child instead of the drawer. setInterceptChildView registers the child; with none set, the
 * layout behaves as a plain DrawerLayout.
 */
package mao.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class AllowChildInterceptTouchEventDrawerLayout extends DrawerLayout {

    /**
     * A single Rect is reused, so no object is allocated per touch event.
     */
    private final Rect hitRect = new Rect();
    private View interceptChildView;

    public AllowChildInterceptTouchEventDrawerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Leave touches inside the child view to it while it can still scroll horizontally.
        if (isDrawerOpen(GravityCompat.START) && interceptChildView != null) {
            // getHitRect gives the child's bounds in its parent's coordinates, while ev.getX and
            // ev.getY are relative to this layout.
            interceptChildView.getHitRect(hitRect);
            // canScrollHorizontally(1) asks about scrolling right; once the child reaches its
            // right end, touches go back to the drawer.
            if (hitRect.contains((int) ev.getX(), (int) ev.getY())
                    && interceptChildView.canScrollHorizontally(1)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptChildView(View interceptView) {
        this.interceptChildView = interceptView;
    }
}
