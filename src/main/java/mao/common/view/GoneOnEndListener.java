package mao.common.view;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * onAnimationEnd sets the view GONE, freeing its layout space; the others do nothing.
 */
public final class GoneOnEndListener implements ViewPropertyAnimatorListener {

    @Override
    public void onAnimationEnd(final View v) {
        v.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(final View v) {
    }

    @Override
    public void onAnimationCancel(final View v) {
    }

}
