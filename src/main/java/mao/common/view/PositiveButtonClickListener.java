/*
 * Adapts a click on a view into a DialogInterface callback carrying the dialog and
 * BUTTON_POSITIVE. With a null listener the click is ignored, and the dialog stays open unless the
 * listener closes it.
 */
package mao.common.view;

import android.content.DialogInterface;
import android.view.View;

public final class PositiveButtonClickListener implements View.OnClickListener {
    final ButtonBottomSheetDialog dialog;
    final DialogInterface.OnClickListener listener;

    public PositiveButtonClickListener(ButtonBottomSheetDialog dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
