/*
 * Hosts caller content in a Material bottom sheet inside a full-screen dialog whose layout also
 * holds a button panel with a positive and a negative button. Every setContentView overload goes
 * through createContentView, which inflates the container, stores buttonPanel and both buttons in
 * public fields, attaches the content to the sheet, and wires the BottomSheetBehavior, the
 * outside-tap listener and the accessibility delegate. setCancelable, those listeners and the hide
 * callback share the cancelable flag, and onStart collapses the sheet each time the dialog starts.
 * Button clicks are not wired here; callers attach listeners such as PositiveButtonClickListener
 * and NegativeButtonClickListener to the fields or to getButton's result.
 */
package mao.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import mao.filebrowses.R;

public final class ButtonBottomSheetDialog extends AppCompatDialog {
    /**
     * Set by createContentView from the container layout; null until setContentView is called.
     */
    public Button positiveButton, negativeButton;
    public View buttonPanel;
    /**
     * Read when events arrive by the outside-tap listener and the accessibility delegate, so later
     * setCancelable calls apply immediately.
     */
    boolean cancelable = true;
    /**
     * Created per setContentView call; onStart and setCancelable skip it while still null.
     */
    private BottomSheetBehavior<FrameLayout> behavior;
    /**
     * Default true until either setCanceledOnTouchOutside or the first outside tap fixes it.
     */
    private boolean closeOnTouchOutside = true;
    /**
     * Marks closeOnTouchOutside as final so the theme is not read again.
     */
    private boolean touchOutsideResolved;
    /**
     * A swipe that hides the sheet cancels the dialog, so no empty full-screen window is left
     * behind.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public final void onStateChanged(View bottomSheet, int newState) {
            // the sheet was swiped away
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                cancel();
            }
        }

        @Override
        public final void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    public ButtonBottomSheetDialog(Context context, int theme) {
        // A theme of 0 falls back to the context theme's bottomSheetDialogTheme.
        super(context, theme == 0 ? getThemeResId(context, R.attr.bottomSheetDialogTheme) : theme);
        // The title feature has to be removed before any content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Resolves attr through references to a resource id, using the library's light bottom sheet
     * style when the theme has no such attribute.
     */
    private static int getThemeResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        } else {
            return R.style.Theme_Design_Light_BottomSheetDialog;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createContentView(int layoutResID, View contentView, ViewGroup.LayoutParams params) {
        // The button panel and both buttons are looked up on the whole container, so each call
        // replaces the fields with the new tree's views.
        FrameLayout container = (FrameLayout) View.inflate(getContext(), R.layout.bottom_sheet_file_open, null);
        buttonPanel = container.findViewById(R.id.buttonPanel);
        positiveButton = container.findViewById(R.id.button1);
        negativeButton = container.findViewById(R.id.button2);
        CoordinatorLayout coordinator = container.findViewById(R.id.coordinator);
        // Inflation happens only for a layout id with no view; attachToRoot false takes layout
        // params from the coordinator without adding the view to it.
        if (layoutResID != 0 && contentView == null) {
            contentView = getLayoutInflater().inflate(layoutResID, coordinator, false);
        }
        FrameLayout bottomSheet = coordinator.findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setBottomSheetCallback(bottomSheetCallback);
        // Hideable follows cancelable, so a non-cancelable sheet cannot be swiped away.
        behavior.setHideable(cancelable);
        if (params == null) {
            bottomSheet.addView(contentView);
        } else {
            bottomSheet.addView(contentView, params);
        }
        coordinator.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (cancelable && isShowing()) {
                    // On the first tap the theme's windowCloseOnTouchOutside is read, defaulting
                    // to true, unless setCanceledOnTouchOutside has already decided it.
                    if (!touchOutsideResolved) {
                        TypedArray a = getContext().obtainStyledAttributes(
                                new int[]{android.R.attr.windowCloseOnTouchOutside});
                        closeOnTouchOutside = a.getBoolean(0, true);
                        a.recycle();
                        touchOutsideResolved = true;
                    }
                    if (closeOnTouchOutside) {
                        cancel();
                    }
                }
            }
        });
        ViewCompat.setAccessibilityDelegate(bottomSheet, new AccessibilityDelegateCompat() {
            @Override
            public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                // Dismiss is exposed to accessibility services only while cancelable.
                boolean dismissable = false;
                if (cancelable) {
                    dismissable = true;
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                }
                info.setDismissable(dismissable);
            }

            @Override
            public final boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && cancelable) {
                    cancel();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        // Consume touches on the sheet so they do not reach the outside area
        bottomSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // Returning true for every event keeps touches on the sheet from being treated as
                // outside taps.
                return true;
            }
        });
        return container;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // From Lollipop the window draws its own status bar background instead of a
            // translucent status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // A full-screen window lets touch_outside span the area around the sheet.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (behavior != null) {
            // Every start resets the sheet to collapsed.
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public final void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Before content is set only the field changes; createContentView applies it to the
        // behavior later.
        if (this.cancelable != cancelable) {
            this.cancelable = cancelable;
            if (behavior != null) {
                behavior.setHideable(cancelable);
            }
        }
    }

    @Override
    public final void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Outside-tap cancel needs cancelable, because the tap listener checks cancelable first,
        // so enabling it raises the flag.
        if (cancel && !cancelable) {
            cancelable = true;
        }
        closeOnTouchOutside = cancel;
        touchOutsideResolved = true;
    }

    @Override
    public final void setContentView(int layoutResID) {
        // The layout id is inflated into the sheet by createContentView.
        super.setContentView(createContentView(layoutResID, null, null));
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(createContentView(0, view, null));
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(createContentView(0, view, params));
    }

    /**
     * Maps the two DialogInterface constants to their buttons; any other value, e.g.
     * BUTTON_NEUTRAL (-3), returns the positive button, and both are null before content is set.
     */
    public final Button getButton(int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            return positiveButton;
        } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            return negativeButton;
        }
        return positiveButton;
    }
}
