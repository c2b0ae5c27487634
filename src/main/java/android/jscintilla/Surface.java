/*
 * Draws shapes and text on an Android Canvas and measures text, using one TextPaint and a density
 * value given at construction. Every draw method sets the paint colour before drawing and leaves
 * it set, so the colour left on the paint is the last one used, and any other holder of the same
 * TextPaint sees that change. Widths, ascent and descent are read from the same paint, so they
 * follow whatever typeface and size it carries at call time. Scratch objects are reused across
 * calls, so calls on one instance must not overlap.
 */
package android.jscintilla;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import androidx.annotation.Keep;

@SuppressWarnings({"EmptyMethod", "unused"})
public final class Surface {
    private final float density;
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private final TextPaint paint;
    // measureWidths reuses this buffer for texts of up to 1024 chars, so those calls allocate
    // nothing.
    private final float[] widthBuffer = new float[1024];
    private RectF bounds = new RectF();

    public Surface(TextPaint paint, float density) {
        this.paint = paint;
        this.density = density;
    }

    // Changes the colour of the shared paint before drawing and leaves it changed. The fill style
    // is whatever the paint already carries.
    private void fillRect(Canvas canvas, float left, float top, float right, float bottom, int color) {
        paint.setColor(color);

        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Keep
    @SuppressWarnings("UnusedParameters")
    public final void drawAlphaRectangle(Canvas canvas, float left, float top, float right, float bottom, int cornerSize, int fillColour, int alphaFill) {
        fillRect(canvas, left, top, right, bottom, fillColour);
    }

    @Keep
    @SuppressWarnings("UnusedParameters")
    public final void drawEllipse(Canvas canvas, float left, float top, float right, float bottom, int fillColour, int alphaFill) {
        RectF bounds = this.bounds;

        bounds.set(left, top, right, bottom);
        paint.setColor(fillColour);

        canvas.drawOval(bounds, paint);
    }

    @Keep
    public final void drawFillRectangle(Canvas canvas, float left, float top, float right, float bottom, int colour) {
        fillRect(canvas, left, top, right, bottom, colour);
    }

    @Keep
    public final void drawLine(Canvas canvas, float startX, float startY, float endX, float endY, int colour) {
        paint.setColor(colour);

        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    private Path path = new Path();

    @Keep
    public final void drawPolygon(Canvas canvas, float[] x, float[] y, int fillColour, int alphaFill) {
        // The point count comes from x alone, so y needs at least as many entries or the loop
        // throws ArrayIndexOutOfBoundsException. An empty x returns before the path or the paint
        // is touched.
        int pointsCount = x.length;

        if (pointsCount == 0) {
            return;
        }

        Path path = this.path;

        path.reset();
        path.moveTo(x[0], y[0]);

        for (int index = 1; index < pointsCount; index++) {
            path.lineTo(x[index], y[index]);
        }

        paint.setColor(fillColour);

        canvas.drawPath(path, paint);
    }

    @Keep
    @SuppressWarnings("UnusedParameters")
    public final void drawRGBAImage(Canvas canvas, float left, float top, float right, float bottom, int width, int height, byte[] pixelBuffer) {
    }

    @Keep
    @SuppressWarnings("UnusedParameters")
    public final void drawRectangle(Canvas canvas, float left, float top, float right, float bottom, int number, int fillColour) {
        fillRect(canvas, left, top, right, bottom, fillColour);
    }

    @Keep
    @SuppressWarnings("UnusedParameters")
    public final void drawRoundedRectangle(Canvas canvas, float left, float top, float right, float bottom, int fillColour, int flagBits) {
    }

    @Keep
    public final void drawTextClipped(Canvas canvas, float left, float top, float right, float bottom, float baseline, char[] text, int length, int colourFore, int colourBack) {
        // The background is painted first so the text lands on top of it; the text itself is not
        // clipped to the rectangle here.
        fillRect(canvas, left, top, right, bottom, colourBack);

        paint.setColor(colourFore);
        canvas.drawText(text, 0, length, left, baseline, paint);
    }

    @Keep
    public final void drawTextNoClip(Canvas canvas, float left, float top, float right, float bottom, float baseline, char[] text, int length, int colourFore, int colourBack) {
        paint.setColor(colourFore);
        canvas.drawText(text, 0, length, left, baseline, paint);
    }

    @Keep
    public final void drawTextTransparent(Canvas canvas, float left, float top, float right, float bottom, float baseline, char[] text, int length, int colourFore) {
        paint.setColor(colourFore);
        canvas.drawText(text, 0, length, left, baseline, paint);
    }

    @SuppressWarnings("SameReturnValue")
    @Keep
    public final Canvas initBitmap(long page, int policy, int accessibilityInput) {
        return null;
    }

    @Keep
    public final float logPixelsY() {
        return density;
    }

    @Keep
    public final float[] measureWidths(char[] text, int length) {
        float[] widths;

        // When length fits, the method returns the shared buffer, whose entries past length are
        // left over from earlier calls and which the next call overwrites. For example, length 10
        // returns the 1024-entry buffer with 10 fresh widths, while length 2000 returns a new
        // array of exactly 2000.
        if (length > widthBuffer.length) {
            widths = new float[length];
        } else {
            widths = widthBuffer;
        }

        paint.getTextWidths(text, 0, length, widths);

        return widths;
    }

    @Keep
    public final void release(long page) {
    }

    @Keep
    public final void setClip(Canvas canvas, float left, float top, float right, float bottom) {
        // clipRect intersects with the canvas's current clip, and nothing here restores it, so
        // successive calls only narrow the clip unless the caller saves and restores the canvas.
        canvas.clipRect(left, top, right, bottom);
    }

    @Keep
    public final float ascent() {
        paint.getFontMetrics(fontMetrics);

        // Android reports ascent as a negative offset above the baseline, so it is negated here to
        // give a positive height.
        return -fontMetrics.ascent;
    }

    @Keep
    public final float descent() {
        paint.getFontMetrics(fontMetrics);

        return fontMetrics.descent;
    }

    @Keep
    public final float widthText(char[] text, int length) {
        return paint.measureText(text, 0, length);
    }
}
