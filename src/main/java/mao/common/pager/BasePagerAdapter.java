package mao.common.pager;

/**
 * What the app's pager adapters offer to code that only needs to refresh them. The adapters are
 * androidx PagerAdapters, whose notifyDataSetChanged() fulfils this.
 */
public interface BasePagerAdapter {

    /**
     * Called after data changes so the pager rebuilds its pages.
     */
    void notifyDataSetChanged();
}
