package mao.common.view;

import android.view.View;

import androidx.core.h.v;

/**
 * Callback b sets the view GONE, freeing its layout space; a and c do nothing.
 */
public final class GoneOnEndListener implements v {

    @Override
    public void b(final View v) {
        v.setVisibility(View.GONE);
    }

    @Override
    public void a(final View v) {
    }

    @Override
    public void c(final View v) {
    }

}
