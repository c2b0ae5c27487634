/*
 * Wraps caller content in a Material bottom sheet inside a full-screen dialog, and keeps the
 * sheet's swipe-to-hide, the outside-tap area and the accessibility dismiss action in step with
 * one cancelable flag. Each setContentView overload passes through createContentView, which
 * inflates a fresh container, attaches the content, wires the BottomSheetBehavior and listeners,
 * and stores the behavior. After that, onStart collapses the sheet and setCancelable updates its
 * hideable flag. The listeners read cancelable, closeOnTouchOutside and touchOutsideResolved when
 * an event arrives, so setter calls made after setContentView still take effect.
 */
package mao.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import mao.filebrowses.R;

public final class BottomSheetDialog extends AppCompatDialog {
    /**
     * Local copy of the cancelable state, set by setCancelable and setCanceledOnTouchOutside and
     * read by the outside-tap listener and the accessibility delegate.
     */
    boolean cancelable = true;
    /**
     * Null until setContentView runs, which is why onStart and setCancelable check it.
     */
    private BottomSheetBehavior<FrameLayout> behavior;
    /**
     * Default true; replaced by the theme's windowCloseOnTouchOutside on the first qualifying tap
     * unless setCanceledOnTouchOutside already set it.
     */
    boolean closeOnTouchOutside = true;
    /**
     * Turns a swipe that hides the sheet into a dialog cancel, so the full-screen window does not
     * stay open with no sheet in it.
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

    public BottomSheetDialog(Context context, int theme) {
        // A theme of 0 means resolve bottomSheetDialogTheme from the context's theme instead.
        super(context, theme == 0 ? getThemeResId(context, R.attr.bottomSheetDialogTheme) : theme);
        // Window features must be requested before content is set, so this is done in the
        // constructor.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Resolves attr with reference resolution and returns the resource it points to; if the theme
     * lacks the attribute, the library's light bottom sheet style is used.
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
        // A new container is inflated on each call, so setting content again builds a new sheet
        // and replaces the stored behavior.
        FrameLayout container = (FrameLayout) View.inflate(getContext(), R.layout.bottom_sheet_progress, null);

        CoordinatorLayout coordinator = container.findViewById(R.id.coordinator);
        // The layout id is inflated only when no view was given; attachToRoot false lets the
        // coordinator supply layout params without adding the view there.
        if (layoutResID != 0 && contentView == null) {
            contentView = getLayoutInflater().inflate(layoutResID, coordinator, false);
        }
        FrameLayout bottomSheet = coordinator.findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setBottomSheetCallback(bottomSheetCallback);
        // Hideable only while cancelable, so a non-cancelable sheet cannot be swiped to
        // STATE_HIDDEN and cancelled.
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
                    // The theme value is read once, defaulting to true when absent, and cached by
                    // setting touchOutsideResolved.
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

                // The dismiss action is offered only while the dialog is cancelable.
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
                // Any other action, or dismiss while not cancelable, gets the default handling.
                return super.performAccessibilityAction(host, action, args);
            }
        });
        // Consume touches on the sheet so they do not reach the outside area
        bottomSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // Filling the screen lets the coordinator's touch_outside view cover everything above
            // the sheet, so outside taps reach its listener.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (behavior != null) {
            // Runs on every start, so a dialog shown again starts collapsed rather than in its
            // last expanded state.
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public final void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // If content is not set yet, only the field changes; createContentView applies it to the
        // behavior later.
        if (this.cancelable != cancelable) {
            this.cancelable = cancelable;
            if (behavior != null) {
                behavior.setHideable(cancelable);
            }
        }
    }

    /**
     * True once closeOnTouchOutside holds its final value, whether from setCanceledOnTouchOutside
     * or from the theme lookup.
     */
    boolean touchOutsideResolved;

    @Override
    public final void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Enabling outside-tap cancel raises cancelable, because the outside-tap listener checks
        // cancelable first; disabling it leaves cancelable as it was.
        if (cancel && !cancelable) {
            cancelable = true;
        }
        closeOnTouchOutside = cancel;
        touchOutsideResolved = true;
    }

    @Override
    public final void setContentView(int layoutResID) {
        // Each overload builds the sheet tree and hands the outer container to the base dialog as
        // its real content.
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
}
