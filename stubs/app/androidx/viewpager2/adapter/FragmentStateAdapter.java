// Small stand-in for androidx.viewpager2's FragmentStateAdapter: supplies the page fragments that the
// stand-in ViewPager2 adds, through this adapter's fragment manager, to the page containers made by
// onCreateViewHolder. ViewPager2 follows notifyDataSetChanged through the adapter's data observer.
package androidx.viewpager2.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentStateAdapter extends RecyclerView.Adapter<FragmentViewHolder> {

    private final FragmentManager fragmentManager;

    public FragmentStateAdapter(FragmentActivity fragmentActivity) {
        this(fragmentActivity.getSupportFragmentManager());
    }

    public FragmentStateAdapter(Fragment fragment) {
        this(fragment.getParentFragmentManager());
    }

    public FragmentStateAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment createFragment(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final FragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return FragmentViewHolder.create(parent);
    }

    /** The page's fragment is placed by ViewPager2 when the page comes within the offscreen limit. */
    @Override
    public final void onBindViewHolder(FragmentViewHolder holder, int position) {
    }

    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }
}
