/*
 * A PagerView whose onInterceptTouchEvent always returns false, so it never takes a touch gesture
 * away from its pages' child views.
 */
package mao.filebrowses.plugin.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import mao.common.pager.PagerView;

public class TextViewPager extends PagerView {
    public TextViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
