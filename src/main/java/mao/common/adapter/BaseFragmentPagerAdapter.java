package mao.common.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import mao.common.pager.BasePagerAdapter;

/**
 * Pager adapter with one fragment a page. Subclasses give getItem(int), getCount() and, for pages
 * that can go away, getItemPosition(Object).
 */
public abstract class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter implements BasePagerAdapter {

    /**
     * Fragments of pages far from the current one are destroyed, and their saved state comes back
     * when the page returns.
     */
    public BaseFragmentPagerAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
