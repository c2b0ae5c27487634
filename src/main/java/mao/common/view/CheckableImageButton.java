/*
 * An image button with a checked state that draws a colored bar in its bottom padding while
 * checked. The constructor reads the initial checked flag, bar color and bar height from
 * attributes, and reserves that height as bottom padding. onLayout places checkRect inside that
 * padding, and draw paints the bar over the normal content. setChecked notifies an
 * OnCheckedChangeListener, refreshes the drawable state and redraws.
 */
package mao.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

import mao.filebrowses.R;

public class CheckableImageButton extends AppCompatImageButton implements Checkable {

    private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean checked;
    private Paint indicatorPaint;
    private int indicatorHeight;

    /**
     * checkRect stays empty until the first layout that changes bounds, so a draw before then
     * paints no bar.
     */
    private Rect checkRect = new Rect();

    public CheckableImageButton(final Context context, final AttributeSet attrs) {
        // Passing imageButtonStyle as the default style attribute applies the theme's image button
        // style.
        this(context, attrs, R.attr.imageButtonStyle); //default style for imagebutton
    }

    private CheckableImageButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageButton, defStyle,
                0);
        final boolean checked = a.getBoolean(R.styleable.CheckableImageButton_android_checked, false);
        // onCheckedChangeListener is still null here, so the initial checked value fires no
        // callback.
        setChecked(checked);

        // A missing color attribute gives 0, which is a fully transparent bar.
        final int indicatorColor = a.getColor(R.styleable.CheckableImageButton_checkIndicatorColor, 0);
        final int indicatorHeight = a.getDimensionPixelSize(R.styleable.CheckableImageButton_checkIndicatorHeight, 0);
        a.recycle();

        if (indicatorHeight == 0) {
            // A missing or zero height defaults to 4dp; for example, density 3 gives 4 * 3 = 12
            // px.
            this.indicatorHeight = Math.round(4 * context.getResources().getDisplayMetrics().density);
        } else {
            this.indicatorHeight = indicatorHeight;
        }

        // setPadding replaces all four paddings, so any padding from XML is reset to 0 apart from
        // the bar height at the bottom.
        setPadding(0, 0, 0, this.indicatorHeight);

        final Paint paint = new Paint();
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        this.indicatorPaint = paint;
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        if (checked) {
            // Drawing after super.draw puts the bar above the background and the image.
            canvas.drawRect(checkRect, indicatorPaint);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(final boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            // The listener runs before the drawable state is refreshed and the view redrawn.
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, checked);
            }
            refreshDrawableState();
            // invalidate is needed because the bar is painted in draw, not by any drawable state.
            invalidate();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
                            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // indicator occupies the bottom padding area
        if (changed) {
            final int indicatorTop = getHeight() - getPaddingBottom();
            checkRect.set(getPaddingLeft(), indicatorTop, getWidth() - getPaddingRight(),
                    indicatorTop + indicatorHeight);
        }

    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot leaves room in the array for the merged state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(CheckableImageButton button, boolean isChecked);
    }

}
