/*
 * Stands in for com.balysv.materialmenu.MaterialMenuDrawable of material-menu (balysv), which no
 * registry serves. Only the members the app calls, with the library's signatures; it draws the
 * current icon state plainly and switches states without the library's morphing animation.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    public enum Stroke {
        /** 3 dip */
        REGULAR(3),
        /** 2 dip */
        THIN(2),
        /** 1 dip */
        EXTRA_THIN(1);

        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private static final int SIZE_DIP = 24;

    private final float dip;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        dip = context.getResources().getDisplayMetrics().density;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.strokeWidth * dip);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    /** The library morphs into the new state; here it is shown at once. */
    public void animateIconState(IconState state) {
        setIconState(state);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** Draws a line given in the 24-dip icon grid, centred in the bounds. */
    private void line(Canvas canvas, float x1, float y1, float x2, float y2) {
        float left = getBounds().exactCenterX() - SIZE_DIP * dip / 2;
        float top = getBounds().exactCenterY() - SIZE_DIP * dip / 2;
        canvas.drawLine(left + x1 * dip, top + y1 * dip, left + x2 * dip, top + y2 * dip, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        switch (iconState) {
            case BURGER:
                line(canvas, 4, 6, 20, 6);
                line(canvas, 4, 12, 20, 12);
                line(canvas, 4, 18, 20, 18);
                break;
            case ARROW:
                line(canvas, 4, 12, 20, 12);
                line(canvas, 4, 12, 11, 5);
                line(canvas, 4, 12, 11, 19);
                break;
            case X:
                line(canvas, 6, 6, 18, 18);
                line(canvas, 6, 18, 18, 6);
                break;
            case CHECK:
                line(canvas, 5, 12, 10, 17);
                line(canvas, 10, 17, 19, 7);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(SIZE_DIP * dip);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(SIZE_DIP * dip);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
