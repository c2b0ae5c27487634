/*
 * Gives a RelativeLayout a checkable state that drawables can style through android:state_checked.
 * It also works with anything that drives Checkable views, such as ScrollTabLayout.
 */
package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};

    private boolean checked = false;

    public CheckableRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(final boolean checked) {
        // An unchanged value returns early and skips the drawable refresh.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // The extra slot is where mergeDrawableStates writes state_checked when the layout is
        // checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void toggle() {
        // Toggling goes through setChecked, so it triggers the same refresh.
        setChecked(!checked);
    }

}
