/*
 * Relative layout that can draw a line along its bottom edge, switched on and styled through XML
 * attributes. The constructor creates the paint only when dividerLineEnabled is true, taking the
 * colour (light gray by default) and the left inset (0 by default). onDraw draws the line only
 * when that paint exists.
 */
package mao.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import mao.filebrowses.R;

public class DividerRelativeLayout extends RelativeLayout {
    private Paint dividerPaint;
    /**
     * Left start of the line in pixels, because getDimension converts the XML dimension to px.
     */
    private float dividerInset;

    public DividerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DividerRelativeLayout);
        if (attributes.getBoolean(R.styleable.DividerRelativeLayout_dividerLineEnabled, false)) {
            dividerPaint = new Paint();
            // A view group skips onDraw unless it is told that it draws.
            setWillNotDraw(false);
            dividerPaint.setColor(attributes.getColor(R.styleable.DividerRelativeLayout_dividerLineColor, Color.LTGRAY));
            dividerInset = attributes.getDimension(R.styleable.DividerRelativeLayout_dividerLineInset, 0);
        }
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerPaint != null) {
            // The line sits on the last pixel row inside the view: with height 48 it is drawn at y
            // 47, and with inset 16 and width 360 it spans x 16 to 360.
            canvas.drawLine(dividerInset, getHeight() - 1, getWidth(), getHeight() - 1, dividerPaint);
        }
    }
}
