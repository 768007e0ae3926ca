// Small stand-in for androidx.fragment's FragmentManager: a view of a platform android.app.FragmentManager
// that hands out androidx Fragments and transactions.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards every call to the platform android.app.FragmentManager, whereas the androidx library
 * runs its own fragment manager, so fragments follow the platform's rules here.
 */
public class FragmentManager {

    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return platform.executePendingTransactions();
    }

    public Fragment findFragmentById(int id) {
        android.app.Fragment fragment = platform.findFragmentById(id);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = platform.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : platform.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }

    public void popBackStack() {
        platform.popBackStack();
    }

    public boolean popBackStackImmediate() {
        return platform.popBackStackImmediate();
    }

    public int getBackStackEntryCount() {
        return platform.getBackStackEntryCount();
    }

    public boolean isStateSaved() {
        return platform.isStateSaved();
    }

    public boolean isDestroyed() {
        return platform.isDestroyed();
    }
}
