/*
 * Stands in for at.grabner.circleprogress.CircleProgressView of Circle-Progress-View
 * (jakob-grabner), which no registry serves. Only the members the app calls: a ring that fills to
 * the value (0 to 100, the library's default maximum) with the value as a percentage in the middle.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a grey ring, a blue arc from the top covering value/100 of it, and the rounded value as a
 * percentage in the middle.
 */
public class CircleProgressView extends View {

    private static final float MAX_VALUE = 100f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private float value;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes and colours are fixed here, whereas the library reads them from its XML
        // attributes, which this stub ignores.
        float dip = context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * dip);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * dip);
        barPaint.setColor(Color.rgb(0x4a, 0xc5, 0xf8));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * dip);
        textPaint.setColor(Color.DKGRAY);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        canvas.drawArc(circleBounds, -90, 360 * value / MAX_VALUE, false, barPaint);
        float textY = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(Math.round(value) + "%", circleBounds.centerX(), textY, textPaint);
    }
}
