// Small stand-in for androidx.viewpager2's ViewPager2. It holds one page container (a FragmentViewHolder
// with a generated id) per adapter item and shows only the current one. The page fragments of the current item and of
// up to offscreenPageLimit items on each side are added to their containers through the adapter's
// fragment manager and kept. Pages change through setCurrentItem only (no swiping).
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Each data change rebuilds every page from the adapter, and page-change callbacks come only from
 * a setCurrentItem call that moves to another item.
 */
public class ViewPager2 extends FrameLayout {

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int OFFSCREEN_PAGE_LIMIT_DEFAULT = -1;
    public static final int SCROLL_STATE_IDLE = 0;

    private FragmentStateAdapter adapter;
    private final List<FragmentViewHolder> pages = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private int currentItem;
    private int offscreenPageLimit = OFFSCREEN_PAGE_LIMIT_DEFAULT;
    private int orientation = ORIENTATION_HORIZONTAL;
    private boolean userInputEnabled = true;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            rebuildPages();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            rebuildPages();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            rebuildPages();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            rebuildPages();
        }
    };

    public ViewPager2(Context context) {
        super(context);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(FragmentStateAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
            removePages();
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            rebuildPages();
        }
    }

    public FragmentStateAdapter getAdapter() {
        return adapter;
    }

    private void removePages() {
        FragmentTransaction transaction = adapter.getFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) transaction.remove(fragment);
        }
        if (!transaction.isEmpty()) transaction.commitAllowingStateLoss();
        fragments.clear();
        pages.clear();
        removeAllViews();
    }

    /**
     * Every page fragment is removed and created again on any data change, unlike the library's
     * FragmentStateAdapter, which keeps the fragments of items whose ids remain.
     */
    private void rebuildPages() {
        removePages();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            FragmentViewHolder page = adapter.createViewHolder(this, adapter.getItemViewType(i));
            adapter.bindViewHolder(page, i);
            addView(page.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
            fragments.add(null);
        }
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        showCurrent();
    }

    private void showCurrent() {
        int limit = Math.max(0, offscreenPageLimit);
        FragmentTransaction transaction = null;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).itemView.setVisibility(i == currentItem ? VISIBLE : GONE);
            if (fragments.get(i) == null && Math.abs(i - currentItem) <= limit) {
                Fragment fragment = adapter.createFragment(i);
                fragments.set(i, fragment);
                if (transaction == null) transaction = adapter.getFragmentManager().beginTransaction();
                transaction.add(pages.get(i).itemView.getId(), fragment, "f" + adapter.getItemId(i));
            }
        }
        if (transaction != null) transaction.commitAllowingStateLoss();
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || pages.isEmpty()) return;
        item = Math.max(0, Math.min(item, pages.size() - 1));
        if (item == currentItem) return;
        currentItem = item;
        showCurrent();
        // Each callback gets onPageSelected, then one onPageScrolled at offset 0, then idle, with
        // no settling state or in-between offsets as a library smooth scroll reports.
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageSelected(item);
            callback.onPageScrolled(item, 0f, 0);
            callback.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < 1 && limit != OFFSCREEN_PAGE_LIMIT_DEFAULT) {
            throw new IllegalArgumentException("Offscreen page limit must be OFFSCREEN_PAGE_LIMIT_DEFAULT or a number > 0");
        }
        offscreenPageLimit = limit;
        if (adapter != null) showCurrent();
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    /** Stored only: this stand-in never pages on a swipe. */
    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
    }

    public boolean isUserInputEnabled() {
        return userInputEnabled;
    }

    /**
     * Stored only: layout is the same for both values, unlike the library, which turns the paging
     * direction.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.remove(callback);
    }

    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }
}
