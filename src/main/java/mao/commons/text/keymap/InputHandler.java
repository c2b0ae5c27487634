package mao.commons.text.keymap;

import android.text.Spannable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import renrovik.commons.text.TextView;

/**
 * Moves the caret and scrolls a text view on keys, touches and generic motions, as Android's
 * MovementMethod does for its TextView.
 */
public interface InputHandler
{
    /**
     * Each boolean method returns true when it consumed the event, as MovementMethod does.
     */
    boolean onGenericMotion(TextView layoutView, MotionEvent event);

    void resetSelection(Spannable content);

    void cancelPendingLongPress(TextView layoutView, Spannable content);

    /**
     * Tells a caller whether this handler takes the key at all.
     */
    boolean handlesKey(int keyCode);

    boolean onKeyDown(TextView layoutView, Spannable content, int keyCode, KeyEvent event);

    boolean onKeyMultiple(TextView layoutView, Spannable content, KeyEvent event);

    boolean onTouchEvent(TextView layoutView, Spannable content, MotionEvent event);
}
