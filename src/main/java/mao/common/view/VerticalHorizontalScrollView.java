/*
 * A HorizontalScrollView that leaves mostly vertical drags to its children. It sums the absolute x
 * and y movement since ACTION_DOWN and stops intercepting once the vertical total exceeds the
 * horizontal one. In every other case, HorizontalScrollView decides whether to intercept.
 */
package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class VerticalHorizontalScrollView extends HorizontalScrollView {


    private float lastX, lastY;
    private float totalDx, totalDy;


    public VerticalHorizontalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // getAction keeps the pointer-index bits, so only the plain DOWN and MOVE values match the
        // cases.
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The totals are reset for each new gesture.
                totalDx = 0;
                totalDy = 0;

                lastX = ev.getX();
                lastY = ev.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                // Absolute values make back-and-forth motion add up instead of cancelling; y moves
                // of +5 and -5 total 10.
                final float dx = Math.abs(x - lastX);
                final float dy = Math.abs(y - lastY);

                totalDx = totalDx + dx;
                totalDy = totalDy + dy;

                lastX = x;
                lastY = y;

                // Example: moves of (dx 3, dy 4) and then (2, 2) give totals of 5 and 6, so this
                // returns false. Equal totals fall through to super.
                if (totalDy > totalDx) {
                    // 当Y方向累计偏移大于X方向时不拦截事件，让子view消耗掉
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
