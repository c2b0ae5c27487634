/*
 * Shows the sort options in a popup whose layout is bound to a ModeState seeded from the saved
 * file_sort_type. The caller shows popupWindow. When it is dismissed, onDismiss turns the state's
 * mode and enabled flag back into a sort type and saves it only if it differs from the value read
 * at construction.
 */
package mao.filebrowses.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import mao.filebrowses.R;
import mao.filebrowses.binding.CheckOptionsBinding;
import mao.filebrowses.settings.AppSettings;
import mao.filebrowses.ui.browser.ModeState;
import mao.sort.SortTypes;

public final class SortMenuPopup implements PopupWindow.OnDismissListener {

    final PopupWindow popupWindow;

    private final int sortType;

    private final ModeState sortOption;

    SortMenuPopup(final Context context) {
        // Falls back to 0, the sort type AppSettings uses when none has been saved yet.
        sortType = AppSettings.readInt("file_sort_type", 0);
        sortOption = new ModeState(sortType);


        final CheckOptionsBinding binding = androidx.databinding.DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.popup_window_menu_sort, null, false);
        binding.setSettings(sortOption);
        // Pushes the bound state into the views now, before the popup is shown.
        binding.executePendingBindings();

        popupWindow = new PopupWindow(context, null, R.attr.actionOverflowMenuStyle);
        popupWindow.setContentView(binding.getRoot());
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(this);
    }

    @Override
    public final void onDismiss() {
        final int newSortType = SortTypes.toSortType(sortOption.mode, sortOption.enabled);
        if (sortType != newSortType) {
            // commit writes synchronously, so the new sort type is stored before onDismiss
            // returns.
            BaseApp.getInstance().getPreferences()
                    .edit().putInt("file_sort_type", newSortType).commit();
        }
    }
}
