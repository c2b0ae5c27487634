/*
 * Scrolls a TextView in response to pointer-device scroll events, such as a mouse wheel, and
 * serves as the base class of the input handlers. Vertical wheel motion with Shift held scrolls
 * horizontally. Horizontal steps are one rounded-up font spacing per notch, clamped to the
 * scrollable width. Vertical steps move by whole lines, taken from the RenrovikLayout line tops,
 * and are clamped by ScrollUtils.scrollToClamped. It returns true only when a scroll was applied.
 */
package mao.commons.text.keymap;

import android.jscintilla.Renrovik;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import renrovik.commons.text.RenrovikLayout;
import renrovik.commons.text.ScrollUtils;
import renrovik.commons.text.TextView;

/**
 * Scrolls a text view in response to mouse wheel events.
 */
public abstract class WheelScrollHandler implements InputHandler
{
    /**
     * Visible text height: the view height minus its top and bottom total padding.
     */
    private static int getViewportHeight(TextView layoutView)
    {
        return layoutView.getHeight() -
            layoutView.getTotalPaddingTop() - layoutView.getTotalPaddingBottom();
    }

    /**
     * Font spacing rounded up, so 17.3 px gives 18 px; this is used as the horizontal step per
     * wheel notch.
     */
    private static int getLineHeight(TextView layoutView)
    {
        return (int) Math.ceil(layoutView.getPaint().getFontSpacing());
    }

    @Override
    public final boolean onGenericMotion(TextView layoutView, MotionEvent event)
    {
        // Only pointer-class sources with ACTION_SCROLL are handled; everything else returns
        // false.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_SCROLL:
                    boolean handled = false;

                    float horizontal = 0;
                    float vertical = 0;

                    if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0)
                    {
                        horizontal = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    } else {
                        // AXIS_VSCROLL is positive when the wheel turns up, so it is negated to
                        // make scrolling up negative, in line with the signs of scroll offsets.
                        vertical = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                        horizontal = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    }

                    // Horizontal scroll
                    if (horizontal < 0) {
                        // Determine how far to scroll left.
                        int notches = (int) Math.ceil(-horizontal);
                        // The loop can only reduce minScrollX to 0, and with no visible lines it
                        // starts at 0, so the left limit always ends as 0.
                        int firstVisibleLine =
                            layoutView.getLayout().getLineForVertical(layoutView.getScrollY());
                        int lastVisibleLine =
                            layoutView.getLayout().getLineForVertical(layoutView.getScrollY() +
                                getViewportHeight(layoutView));
                        // leftmost start of the visible lines, which never lies left of 0
                        int minScrollX = firstVisibleLine > lastVisibleLine ? 0 : Integer.MAX_VALUE;
                        for (int i = firstVisibleLine; i <= lastVisibleLine; i++)
                            minScrollX = Math.min(minScrollX, 0);

                        final int scrollX = layoutView.getScrollX();
                        if (scrollX > minScrollX) {
                            // Two notches with an 18 px step move 36 px left, clamped at
                            // minScrollX.
                            int scrollAmount = getLineHeight(layoutView) * notches;
                            int newScrollX = scrollX - scrollAmount;

                            // Shrink by the overscroll if applicable.
                            if (newScrollX < minScrollX) {
                                newScrollX = minScrollX;
                            }

                            layoutView.scrollTo(newScrollX, layoutView.getScrollY());
                            handled = true;
                        }
                    } else if (horizontal > 0) {
                        // Scroll right
                        int notches = (int) Math.ceil(horizontal);
                        // Determine how far to scroll right.

                        final int maxScrollX = layoutView.getMaxScrollRight() -
                            (layoutView.getWidth() -
                                layoutView.getTotalPaddingLeft() -
                                layoutView.getTotalPaddingRight());

                        final int scrollX = layoutView.getScrollX();
                        if (scrollX < maxScrollX) {
                            int scrollAmount = getLineHeight(layoutView) * notches;
                            int newScrollX = scrollX + scrollAmount;

                            // Shrink by the overscroll if applicable.
                            if (newScrollX > maxScrollX) {
                                newScrollX = maxScrollX;
                            }

                            layoutView.scrollTo(newScrollX, layoutView.getScrollY());
                            handled = true;
                        }
                    }

                    // Vertical scroll
                    if (vertical < 0) {
                        // Determine how far to scroll up.
                        int notches = (int) Math.ceil(-vertical);
                        RenrovikLayout layout = layoutView.getRenrovikLayout();
                        // Leap to the actual top of the scroll lineRegion.
                        final int scrollTopY = layoutView.getScrollY();
                        int topLine = layout.getLineForVertical(scrollTopY);
                        if (layout.getLineTop(topLine) == scrollTopY) {
                            topLine -= 1;
                        }

                        // topLine is -1 when the view is already at the very top, in which case
                        // nothing scrolls.
                        if (topLine >= 0) {
                            // Move to the end of some line region above.
                            int prevLine = Math.max(topLine - notches + 1, 0);
                            final int x = layoutView.getScrollX();
                            final int endLineScrollY = layout.getLineTop(prevLine);
                            ScrollUtils.scrollToClamped(layoutView, x, endLineScrollY);
                            handled = true;
                        }
                    } else if (vertical > 0) {
                        // Determine how far to scroll down.
                        int notches = (int) Math.ceil(vertical);
                        RenrovikLayout layout = layoutView.getRenrovikLayout();
                        final int viewportBottom = getViewportHeight(layoutView);
                        final int scrollBottomY = layoutView.getScrollY() + viewportBottom;
                        // Leap to the actual bottom of the scroll lineRegion.
                        int bottomLine = layout.getLineForVertical(scrollBottomY);
                        // If the next line begins at or above the viewport bottom, the bottom line
                        // is taken as that next line.
                        if (layout.getLineTop(bottomLine + 1) < scrollBottomY + 1) {
                            bottomLine += 1;
                        }

                        final int lastLine = Renrovik.getLineCount(layout.nativeHandle) - 1;

                        if (bottomLine <= lastLine) {
                            // Move to the top of some line region below.
                            int nextLine = Math.min(bottomLine + notches - 1, lastLine);
                            final int x = layoutView.getScrollX();
                            // Aligns the bottom of nextLine with the viewport bottom by scrolling
                            // to the top of the following line minus the viewport height;
                            // bottomLine past the last line means nothing is left to scroll.
                            final int endLineScrollY =
                                layout.getLineTop(nextLine + 1) - viewportBottom;
                            ScrollUtils.scrollToClamped(layoutView, x, endLineScrollY);
                            handled = true;
                        }
                    }
                    return handled;
            }
        }

        return false;
    }
}
