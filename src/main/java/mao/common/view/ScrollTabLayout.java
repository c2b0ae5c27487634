/*
 * A horizontally scrolling strip of tabs with single selection. createTab inflates
 * R.layout.tab_view and registers this layout as the click listener, and addTab appends the view
 * to an inner LinearLayout and the tab to the tabs list. Child index and list index therefore
 * match while children are added only through addTab. A click resolves the clicked view's index,
 * and selectTab marks and checks that tab, scrolls it to the left edge and notifies the listener,
 * while unchecking the others. setIndicatorItem and setIndicatorItemOnGlobalLayout select without
 * notifying; the latter waits for the next layout pass, when child positions are known.
 */
package mao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowses.R;

public class ScrollTabLayout extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Field initializers run after the super constructor, so getContext() is already available
     * here.
     */
    private LayoutInflater inflater = LayoutInflater.from(getContext());

    public LinearLayout tabContainer;

    public List<ScrollTabLayout.Tab> tabs;

    private OnTabSelectedListener listener;

    public ScrollTabLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the container to at least the visible width when the tabs are
        // narrower.
        setFillViewport(true);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(params);
        addView(tabContainer);
    }

    /**
     * Scrolls so the tab's left edge meets the viewport's left edge; an out-of-range position is
     * ignored. Before layout, getLeft() is 0.
     */
    private void smoothScrollTo(final int position) {
        final int count = tabContainer.getChildCount();
        if (position >= 0 && position < count) {
            final View newFocusView = tabContainer.getChildAt(position);
            final int newScrollX = newFocusView.getLeft();
            smoothScrollTo(newScrollX, 0);
        }

    }

    private void selectTab(final int position, final OnTabSelectedListener listener) {
        // tabs stays null until the first addTab, so selecting before then does nothing.
        if (tabs == null) {
            return;
        }
        final int count = tabs.size();
        for (int i = 0; i < count; i++) {
            final ScrollTabLayout.Tab tab = tabs.get(i);
            // A position that matches no index, such as -1, selects nothing and unchecks every
            // tab.
            if (position == i) {
                tab.selected = true;
                smoothScrollTo(i);
                if (tab.view instanceof Checkable) {
                    ((Checkable) tab.view).setChecked(true);
                }
                if (listener != null) {
                    listener.onTabSelected(tab);
                }

            } else {
                tab.selected = false;
                if (tab.view instanceof Checkable) {
                    ((Checkable) tab.view).setChecked(false);
                }
            }

        }

    }

    public final Tab createTab() {
        final ScrollTabLayout.Tab tab = new ScrollTabLayout.Tab();
        // With a null root, attachToRoot has no effect and the root's XML layout params are not
        // applied; addTab supplies its own params.
        final View tabView = inflater.inflate(R.layout.tab_view, null, true);
        tab.view = tabView;
        tabView.setOnClickListener(this);
        tab.titleView = tabView.findViewById(R.id.tv_text);
        return tab;

    }

    public final void addTab(final Tab tab) {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        if (tabs.isEmpty()) {
            // Only the first tab gets a left padding of 72 raw pixels, not dp. setPadding replaces
            // the padding from its layout.
            tab.view.setPadding(72, 0, 0, 0);
        }
        tabContainer.addView(tab.view, params);
        tabs.add(tab);
    }

    public void setIndicatorItem(final int position) {
        selectTab(position, null);
    }

    public void setIndicatorItemOnGlobalLayout(final int position) {
        final ViewTreeObserver treeObserver = getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the selection runs once rather than on
                // every later layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                selectTab(position, null);
            }
        });
    }

    public void setListener(final OnTabSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View v) {

        // The position stays -1 when v is not a direct child of tabContainer, and selectTab then
        // clears the selection.
        int position = -1;
        final int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (tabContainer.getChildAt(i) == v) {
                position = i;
                break;
            }
        }

        selectTab(position, listener);
    }

    public interface OnTabSelectedListener {

        void onTabSelected(ScrollTabLayout.Tab tab);

    }

    /**
     * view, titleView and selected are package-private fields set by createTab and selectTab, and
     * tag is free for callers. The package-private constructor means code outside this package
     * gets tabs only through createTab.
     */
    public static final class Tab {

        View view;
        TextView titleView;
        public Object tag;
        boolean selected;
        private CharSequence title;

        Tab() {
        }

        /**
         * titleView is set only by createTab, from the tv_text view in the tab layout.
         */
        public final void setTitle(final CharSequence title) {
            this.title = title;
            titleView.setText(title);
        }


    }

}
