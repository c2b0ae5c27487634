/*
 * Forwards each page the ViewPager selects to the activity's tab manager, so the current tab index
 * follows swipes.
 */
package mao.filebrowses.ui;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

final class TabPageListener extends ViewPager.SimpleOnPageChangeListener
{
    final MainActivity activity;
    
    TabPageListener(final @NonNull MainActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onPageSelected(int position)
    {
        this.activity.tabManager.setCurrentIndex(position);
    }
}
