/*
 * Turns key presses, volume keys and touch gestures into caret movement, selection changes and
 * scrolling for a TextView, and inherits mouse-wheel scrolling. Per-gesture state is kept as spans
 * on the Spannable content: ScrollUtils.TouchState holds the down point, velocity tracker and
 * fling runner, while DoubleTapState and TapState hold tap timing, and a private marker span
 * records where a touch selection began. Key handling reads Shift, Alt and the selecting flag from
 * the meta state on the text and then resets that state after each handled key. onTouchEvent first
 * scrolls or flings, then, only for a focused view, places the caret or selects words.
 */
package mao.commons.text.keymap;

import android.jscintilla.Renrovik;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import renrovik.commons.text.RenrovikLayout;
import renrovik.commons.text.RenrovikSelection;
import renrovik.commons.text.ScrollUtils;
import renrovik.commons.text.TextView;

/**
 * The default input handler.
 */
public final class DefaultInputHandler extends WheelScrollHandler
{
    private static DefaultInputHandler instance;

    /**
     * Creates the shared instance lazily on first use and returns the same object on every later
     * call.
     */
    public static InputHandler getInstance()
    {
        if (instance == null) instance = new DefaultInputHandler();
        return instance;
    }

    /**
     * Sets whether the volume keys scroll the text by pages.
     */
    public static void setVolumeKeyScroll(boolean enabled)
    {
        volumeKeyScroll = enabled;
    }

    /**
     * Read by handleKeyCode and handlesKey; when false, the volume keys are neither claimed nor
     * used for paging.
     */
    private static boolean volumeKeyScroll = true;

    /**
     * Marks the offset where a touch selection was started.
     */
    private static final Object marker = new Object();

    /**
     * Span that keeps the time of the last tap-up, used on ACTION_UP to tell a double tap that
     * selects a word.
     */
    static class TapState implements NoCopySpan
    {
        long lastTapTime;

        private TapState() {
        }
    }

    /**
     * Span that keeps the time of the last touch-down and whether a double tap started a drag
     * selection; ACTION_MOVE reads the flag and ACTION_UP clears it.
     */
    static class DoubleTapState implements NoCopySpan
    {
        long lastEventTime;
        boolean doubleTapDetected;

        private DoubleTapState() {
        }
    }

    /**
     * Mask tested against the event's own meta state by the Home and End handlers, which act only
     * while Ctrl is held.
     */
    private static int ctrlMetaState = KeyEvent.META_CTRL_ON;

    /**
     * While selecting (Shift latched or the selecting flag set), Up extends the selection and
     * Alt+Up pages up with selection; otherwise it moves the caret, and Alt+Up pages up without
     * selection.
     */
    private static boolean moveUp(TextView layoutView, Spannable content)
    {
        boolean selection = (MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
            MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0);
        boolean altPressed = (MetaKeyHandler.getMetaState(content, KeyEvent.META_ALT_ON) == 1);

        RenrovikLayout layout = layoutView.getRenrovikLayout();

        if (selection) {
            if (altPressed) {
                layoutView.pageScroll(true, true);
                return true;
            }
            return RenrovikSelection.extendUp(content, layout);
        } else {
            if (altPressed) {
                layoutView.pageScroll(true, false);
                return true;
            }
            return RenrovikSelection.moveUp(content, layout);
        }
    }

    /**
     * Dispatches one key code to its movement helper and reports whether anything moved.
     * DPAD_CENTER only opens the context menu while selecting, and the volume keys page only when
     * volumeKeyScroll is on. After a handled key, the meta state is adjusted and locked meta is
     * cleared so that Shift or Alt do not carry over to the next key.
     */
    private static boolean handleKeyCode(TextView layoutView, Spannable content,
                                         int keyCode, KeyEvent event)
    {
        boolean handled = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                handled |= moveUp(layoutView, content);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handled |= moveDown(layoutView, content);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                handled |= moveLeft(layoutView, content);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handled |= moveRight(layoutView, content);
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                handled |= pageUp(layoutView, content);
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                handled |= pageDown(layoutView, content);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0) {
                    if (layoutView.showContextMenu()) {
                        handled = true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                handled |= moveToDocumentStart(layoutView, content, event);
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                handled |= moveToDocumentEnd(layoutView, content, event);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeKeyScroll)
                    handled |= pageUp(layoutView, content);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeKeyScroll)
                    handled |= pageDown(layoutView, content);
                break;
        }

        if (handled) {
            MetaKeyHandler.adjustMetaAfterKeypress(content);
            MetaSelection.resetLockedMeta(content);
        }

        return handled;
    }

    /**
     * Acts only when Ctrl is held on the event. While selecting, offset 0 goes through setCaret,
     * otherwise through setSelection; without Ctrl it returns false.
     */
    private static boolean moveToDocumentStart(TextView layoutView, Spannable content, KeyEvent event)
    {
        boolean selection = (MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
            MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0);

        boolean ctrlPressed = ((event.getMetaState() & ctrlMetaState) != 0);

        if (ctrlPressed) {
            if (selection) {
                RenrovikSelection.setCaret(content, 0);
                return true;
            }
            RenrovikSelection.setSelection(content, 0);
            return true;
        }
        return false;
    }

    /**
     * Same structure as moveUp, except that Alt+Down first puts the offset at the end of the text
     * (setCaret while selecting, setSelection otherwise) and then pages down.
     */
    private static boolean moveDown(TextView layoutView, Spannable content)
    {
        boolean selection = (MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
            MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0);
        boolean altPressed = (MetaKeyHandler.getMetaState(content, KeyEvent.META_ALT_ON) == 1);

        RenrovikLayout layout = layoutView.getRenrovikLayout();

        if (selection) {
            if (altPressed) {
                RenrovikSelection.setCaret(content, content.length());
                layoutView.pageScroll(false, true);
                return true;
            }
            return RenrovikSelection.extendDown(content, layout);
        } else {
            if (altPressed) {
                RenrovikSelection.setSelection(content, content.length());
                layoutView.pageScroll(false, false);
                return true;
            }
            return RenrovikSelection.moveDown(content, layout);
        }
    }

    /**
     * Mirror of moveToDocumentStart that targets content.length() instead of 0.
     */
    private static boolean moveToDocumentEnd(TextView layoutView, Spannable content, KeyEvent event)
    {
        boolean selection = (MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
            MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0);

        boolean ctrlPressed = ((event.getMetaState() & ctrlMetaState) != 0);

        if (ctrlPressed) {
            if (selection) {
                RenrovikSelection.setCaret(content, content.length());
                return true;
            }
            RenrovikSelection.setSelection(content, content.length());
            return true;
        }
        return false;
    }

    /**
     * Alt blocks the move, so Alt+Left returns false and is left unhandled.
     */
    private static boolean moveLeft(TextView layoutView, Spannable content)
    {
        boolean selection = (MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
            MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0);
        boolean altPressed = (MetaKeyHandler.getMetaState(content, KeyEvent.META_ALT_ON) == 1);

        RenrovikLayout layout = layoutView.getRenrovikLayout();

        if (selection) {
            return !altPressed &&
                RenrovikSelection.extendLeft(content, layout);
        } else {
            return !altPressed &&
                RenrovikSelection.moveLeft(content, layout);
        }
    }

    private static boolean moveRight(TextView layoutView, Spannable content)
    {
        boolean selection = (MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
            MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0);
        boolean altPressed = (MetaKeyHandler.getMetaState(content, KeyEvent.META_ALT_ON) == 1);

        RenrovikLayout layout = layoutView.getRenrovikLayout();

        if (selection) {
            return !altPressed &&
                RenrovikSelection.extendRight(content, layout);
        } else {
            return !altPressed &&
                RenrovikSelection.moveRight(content, layout);
        }
    }

    /**
     * Pages up, extending the selection when Shift is latched or selecting is on; the result is
     * whatever pageScroll reports.
     */
    private static boolean pageUp(TextView layoutView, Spannable content)
    {
        boolean selection =
            (MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
                MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0);

        return layoutView.pageScroll(true, selection);
    }

    private static boolean pageDown(TextView layoutView, Spannable content)
    {
        boolean selection =
            (MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
                MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0);

        return layoutView.pageScroll(false, selection);
    }

    /**
     * Collapses the selection to a caret at offset 0.
     */
    @Override
    public final void resetSelection(Spannable content)
    {
        RenrovikSelection.setSelection(content, 0);
    }

    /**
     * Stops a running fling and cancels a pending long press, but only when the first TouchState
     * span already has a fling runner.
     */
    @Override
    public final void cancelPendingLongPress(TextView layoutView, Spannable content)
    {
        ScrollUtils.TouchState[] touchStates =
            content.getSpans(0, content.length(), ScrollUtils.TouchState.class);

        if (touchStates.length > 0) {
            if (touchStates[0].flingRunnable != null)
            {
                ScrollUtils.FlingRunnable.stopFling(touchStates[0].flingRunnable);
                layoutView.cancelLongPress();
            }
        }
    }

    /**
     * Only the volume keys are claimed, and only while volumeKeyScroll is true; every other code
     * returns false.
     */
    @Override
    public final boolean handlesKey(int keyCode)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return volumeKeyScroll;
        }
        return false;
    }

    @Override
    public final boolean onKeyDown(TextView layoutView, Spannable content, int keyCode, KeyEvent event)
    {
        // handleKeyCode already adjusts meta state on success, and this repeats the same reset
        // before reporting the key as handled.
        if (handleKeyCode(layoutView, content, keyCode, event)) {
            MetaKeyHandler.adjustMetaAfterKeypress(content);
            MetaSelection.resetLockedMeta(content);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onKeyMultiple(TextView layoutView, Spannable content, KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        boolean handled = false;

        // An ACTION_MULTIPLE event repeats a key, and the loop runs the handler repeat minus one
        // times: repeat 3 runs it twice, and repeat 1 or 0 runs it not at all.
        if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                int repeat = event.getRepeatCount();
                while ((--repeat) > 0)
                    handled |= handleKeyCode(layoutView, content, keyCode, event);
            }
        }

        return handled;
    }

    @Override
    public final boolean onTouchEvent(TextView layoutView, Spannable content, MotionEvent event)
    {
        // scroll position at touch down, used on ACTION_UP to tell a scroll from a tap
        int downScrollX = -1, downScrollY = -1;

        // The down-time scroll position is captured before the switch below changes anything, and
        // stays -1 when no TouchState exists.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            ScrollUtils.TouchState[] touchStates =
                content.getSpans(0, content.length(), ScrollUtils.TouchState.class);
            downScrollX = touchStates.length > 0 ? touchStates[0].startScrollX : -1;
            downScrollY = touchStates.length > 0 ? touchStates[0].startScrollY : -1;
        }

        // Use a VelocityTracker to determine the velocity of the fling
        {
            // Every event is fed to the first TouchState's tracker, which is created on demand. A
            // state created on ACTION_DOWN has no tracker yet, so it receives its first one on the
            // next event.
            ScrollUtils.TouchState[] touchStates =
                content.getSpans(0, content.length(), ScrollUtils.TouchState.class);
            if (touchStates.length > 0)
            {
                if (touchStates[0].velocityTracker == null) {
                    touchStates[0].velocityTracker = VelocityTracker.obtain();
                }
                touchStates[0].velocityTracker.addMovement(event);
            }
        }

        boolean handled = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Gets a fresh gesture started: any fling is stopped, old TouchState spans are
                // removed, and the old tracker, which has just received this down event, is
                // recycled.
                ScrollUtils.TouchState[] touchStates =
                    content.getSpans(0, content.length(), ScrollUtils.TouchState.class);
                // stop a running fling
                if ( touchStates.length > 0 && touchStates[0].flingRunnable != null)
                {
                    ScrollUtils.FlingRunnable.stopFling(touchStates[0].flingRunnable);
                    layoutView.cancelLongPress();
                }
                // and clear previous touch states
                for (int i = 0; i < touchStates.length; i++)
                    content.removeSpan(touchStates[i]);
                // and recycle the tracker the block above gave the old state
                if (touchStates.length > 0 && touchStates[0].velocityTracker != null)
                    touchStates[0].velocityTracker.recycle();

                // save current down point
                content.setSpan(new ScrollUtils.TouchState(
                    event.getX(), event.getY(), layoutView.getScrollX(), layoutView.getScrollY()),
                    0, 0, Spannable.SPAN_MARK_MARK);

                handled = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                ScrollUtils.TouchState[] touchStates =
                    content.getSpans(0, content.length(), ScrollUtils.TouchState.class);
                if (touchStates.length > 0)
                {
                    if (!touchStates[0].isScrolling)
                    {
                        // Start scrolling once the touch has moved past the touch slop.
                        int touchSlop = ViewConfiguration.get(layoutView.getContext()).getScaledTouchSlop();
                        if (Math.abs(event.getX() - touchStates[0].downX) >= touchSlop ||
                            Math.abs(event.getY() - touchStates[0].downY) >= touchSlop)
                            {
                                touchStates[0].isScrolling = true;
                            }
                    }

                    if (touchStates[0].isScrolling)
                    {
                        touchStates[0].isFlinging = true;
                        boolean selection = (MetaKeyKeyListener.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
                            MetaKeyKeyListener.getMetaState(content, MetaSelection.META_SELECTING) != 0);
                        // While not selecting, the content follows the finger: with downY 500 and
                        // the event at 480, deltaY is 20 and the view scrolls 20 px down. While
                        // selecting, the sign is reversed.
                        float deltaX = selection ? (event.getX() - touchStates[0].downX)
                            : (touchStates[0].downX - event.getX());
                        float deltaY = selection ? (event.getY() - touchStates[0].downY)
                            : (touchStates[0].downY - event.getY());
                        // The down point is moved to the current position so that each move
                        // scrolls only by the distance since the previous event.
                        touchStates[0].downX = event.getX();
                        touchStates[0].downY = event.getY();
                        int scrollX = layoutView.getScrollX() + (int)deltaX;
                        int scrollY = layoutView.getScrollY() + (int)deltaY;
                        int verticalPadding = layoutView.getTotalPaddingTop() + layoutView.getTotalPaddingBottom();
                        // Clamps vertical scroll to [0, layout height minus visible height]. For a
                        // 300 px layout in an 800 px view with 40 px padding, max is -460 and
                        // scrollY ends at 0.
                        int maxScrollY = layoutView.getLayout().getHeight() - (layoutView.getHeight() - verticalPadding);
                        scrollY = Math.max(Math.min(scrollY, maxScrollY), 0);

                        int preScrollX = layoutView.getScrollX();
                        int preScrollY = layoutView.getScrollY();

                        ScrollUtils.scrollToClamped(layoutView, scrollX, scrollY);

                        // A long press is cancelled only when the view really moved, so a move
                        // that is clamped to the same position keeps it pending.
                        if (preScrollX != layoutView.getScrollX() || preScrollY != layoutView.getScrollY()) {
                            layoutView.cancelLongPress();
                        }
                        handled = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                boolean selection = MetaKeyKeyListener.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
                    MetaSelection.getSelectingState(content) != 0;

                ScrollUtils.TouchState[] touchStates =
                    content.getSpans(0, content.length(), ScrollUtils.TouchState.class);
                if (touchStates.length > 0 && touchStates[0].isFlinging)
                {
                    // A fling starts only when the gesture scrolled and nothing is being selected.
                    // The velocity is measured in pixels per second and capped at the platform
                    // maximum.
                    if (!selection)
                    {
                        // Fling if the vertical velocity exceeds the minimum fling velocity.
                        VelocityTracker tracker = touchStates[0].velocityTracker;
                        int minimumVelocity = ViewConfiguration.get(layoutView.getContext()).
                            getScaledMinimumFlingVelocity();
                        tracker.computeCurrentVelocity(1000, ViewConfiguration.get(layoutView.getContext()).
                            getScaledMaximumFlingVelocity());
                        int initialVelocityY = (int)tracker.getYVelocity();
                        if (Math.abs(initialVelocityY) > minimumVelocity) {

                            if (touchStates[0].flingRunnable == null) {
                                touchStates[0].flingRunnable = new ScrollUtils.FlingRunnable(layoutView.getContext());
                            }
                            ScrollUtils.FlingRunnable flingRunnable = touchStates[0].flingRunnable;
                            flingRunnable.targetView = layoutView;
                            int scrollX = layoutView.getScrollX();
                            int scrollY = flingRunnable.lastScrollY = layoutView.getScrollY();
                            // The velocity is negated because an upward finger movement gives a
                            // negative Y velocity, while scrolling the content down needs a rising
                            // scrollY. The fling has no upper bound here; its start is also stored
                            // in lastScrollY.
                            flingRunnable.scroller.fling(scrollX, scrollY, 0, -initialVelocityY,
                                0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
                            // The runner's state is set before it is posted to run on the view.
                            flingRunnable.flingState = 3;
                            flingRunnable.targetView.post(flingRunnable);
                        }
                    }
                    handled = true;
                }

                // Recycle the velocityTracker at the end of the gesture
                if (touchStates.length > 0 && touchStates[0].velocityTracker != null) {
                    touchStates[0].velocityTracker.recycle();
                    touchStates[0].velocityTracker = null;
                }
                break;
            }
        }

        // Caret and selection handling runs only for a focused view whose touchFocusSelected flag
        // is false.
        if (layoutView.isFocused() && !layoutView.touchFocusSelected) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    boolean selection = (MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
                        MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0);
                    // While selecting, a touch-down anchors the marker at the touched offset and
                    // stops the parent from taking over the drag.
                    int start = layoutView.getOffsetForPosition(event.getX(), event.getY());

                    if (selection) {
                        content.setSpan(marker, start, start, Spannable.SPAN_POINT_POINT);
                        layoutView.getParent().requestDisallowInterceptTouchEvent(true);

                        break;
                    }

                    DoubleTapState[] doubleTapStates =
                        content.getSpans(0, content.length(), DoubleTapState.class);

                    if (doubleTapStates.length > 0)
                    {

                        // A second down within the double-tap timeout and fewer than 3 offsets
                        // from the selection end starts a word selection anchored at the marker.
                        // Every down refreshes lastEventTime, whether or not it matched.
                        if (event.getEventTime() - doubleTapStates[0].lastEventTime <= ViewConfiguration.getDoubleTapTimeout() &&
                            Math.abs(start - RenrovikSelection.getSelectionEnd(content)) < 3)
                        {
                            doubleTapStates[0].doubleTapDetected = true;
                            // start selecting and keep the parent from intercepting the drag
                            MetaSelection.startSelecting(content);
                            layoutView.getParent().requestDisallowInterceptTouchEvent(true);
                            content.setSpan(marker, start, start, Spannable.SPAN_POINT_POINT);
                        }
                        // change last event time
                        doubleTapStates[0].lastEventTime = event.getEventTime();
                        break;
                    }

                    // The first down creates the DoubleTapState, spanning the whole text, with no
                    // double tap flagged.
                    DoubleTapState doubleTapState = new DoubleTapState();
                    doubleTapState.lastEventTime = event.getEventTime();
                    doubleTapState.doubleTapDetected = false;
                    content.setSpan(doubleTapState, 0, content.length(), Spannable.SPAN_MARK_POINT);
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    // dragging changes the selection only while selecting
                    boolean selection = MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
                        MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0;

                    // handled is true here only when the scroll block above has passed the touch
                    // slop, so small jitter does not extend the selection.
                    if (selection && handled)
                    {
                        layoutView.cancelLongPress();
                        int end = layoutView.getOffsetForPosition(event.getX(), event.getY());

                        DoubleTapState[] doubleTapStates =
                            content.getSpans(0, content.length(), DoubleTapState.class);

                        if (doubleTapStates.length > 0 && doubleTapStates[0].doubleTapDetected)
                        {
                            // After a double tap, the selection runs from the start of the word at
                            // the marker to the end of the word under the finger, both found by
                            // Renrovik on the view's native handle.
                            int start = content.getSpanStart(marker);
                            RenrovikSelection.setSelectionRange(
                                content, Renrovik.wordStartPosition(layoutView.nativeHandle, start), Renrovik.wordEndPosition(layoutView.nativeHandle, end));
                        }
                        return true;
                    }

                    break;

                case MotionEvent.ACTION_UP: {
                    // If the view's scroll position differs from the one saved at touch-down, the
                    // gesture was a scroll, and the tap handling below is skipped.
                    if ((downScrollY >= 0 &&
                        downScrollY != layoutView.getScrollY()) ||
                        ((downScrollX >= 0 &&
                            downScrollX != layoutView.getScrollX())))
                    {
                        return true;
                    }

                    int end = layoutView.getOffsetForPosition(event.getX(), event.getY());

                    DoubleTapState[] doubleTapStates =
                        content.getSpans(0, content.length(), DoubleTapState.class);

                    // Ends a double-tap drag: selecting stops, and the DoubleTapState spans and
                    // the marker are removed, so the next down starts fresh.
                    if (doubleTapStates.length > 0 && doubleTapStates[0].doubleTapDetected)
                    {
                        // end the selection started by the double tap
                        MetaSelection.stopSelecting(content);

                        // clear all double tap states
                        for (DoubleTapState state : doubleTapStates)
                            content.removeSpan(state);

                        content.removeSpan(marker);
                    }

                    // The selection local declared in the ACTION_MOVE case shares the switch
                    // scope, so it is assigned here. Its value is re-read after any stopSelecting
                    // call above.
                    selection = (MetaKeyHandler.getMetaState(content, KeyEvent.META_SHIFT_ON) == 1 ||
                        MetaKeyHandler.getMetaState(content, MetaSelection.META_SELECTING) != 0);

                    boolean doubleTap = false;
                    TapState[] tapState = content.getSpans(0, content.length(), TapState.class);

                    if (tapState.length > 0) {
                        // A tap-up within the double-tap timeout and fewer than 5 offsets from the
                        // selection end counts as a double tap. The first tap-up only creates the
                        // TapState span.
                        if (event.getEventTime() - tapState[0].lastTapTime <= ViewConfiguration.getDoubleTapTimeout() &&
                            Math.abs(end - RenrovikSelection.getSelectionEnd(content)) < 5)
                        {
                            doubleTap = true;
                        }
                        // update last tap time
                        tapState[0].lastTapTime = event.getEventTime();
                    } else {
                        // set a new TapState span
                        TapState state = new TapState();
                        state.lastTapTime = event.getEventTime();
                        content.setSpan(state, 0, content.length(), Spannable.SPAN_MARK_POINT);
                    }

                    // shift for expand selection
                    if (selection) {
                        content.removeSpan(marker);
                        if (doubleTapStates.length > 0 &&
                            doubleTapStates[0].doubleTapDetected)
                        {
                            MetaSelection.stopSelecting(content);
                        } else {
                            RenrovikSelection.setSelection(content, end);
                        }
                    } else if (doubleTap) {
                        layoutView.selectWordAt(end);
                    } else {
                        RenrovikSelection.setSelection(content, end);
                    }

                    MetaKeyHandler.adjustMetaAfterKeypress(content);
                    MetaSelection.resetLockedMeta(content);
                    return true;
                }
            }
        }
        return handled;
    }
}
