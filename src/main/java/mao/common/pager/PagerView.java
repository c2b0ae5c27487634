package mao.common.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * ViewPager whose page changes go to the listeners in pageChangeListeners. The list is null until
 * a caller creates it.
 */
public class PagerView extends ViewPager {

    /**
     * The loops below iterate this list directly on every event. Changing the list from inside a
     * callback can break the loop.
     */
    public List<ViewPager.OnPageChangeListener> pageChangeListeners;

    public PagerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // One registered listener hands every event to the list as it is at that moment.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListeners != null) {
                    for (ViewPager.OnPageChangeListener l : pageChangeListeners) {
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListeners != null) {
                    for (ViewPager.OnPageChangeListener l : pageChangeListeners) {
                        l.onPageSelected(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListeners != null) {
                    for (ViewPager.OnPageChangeListener l : pageChangeListeners) {
                        l.onPageScrollStateChanged(state);
                    }
                }
            }
        });
    }

    /**
     * A listener with empty callbacks; callers override the ones they need.
     */
    public static class SimplePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    }
}
