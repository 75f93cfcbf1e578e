/*
 * Keeps one process-wide list of fragments behind a lazily created singleton, with every public
 * method synchronized on it. Lookups match the exact runtime class, so subclasses never match. The
 * pop methods find a registered fragment and pop the support back stack of its own FragmentManager
 * from the entry named after its tag. Registry entries go away only through removeFragment.
 */
package com.infrastructure;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live fragments, oldest first. BaseFragment registers itself when it is attached
 * and drops its own entry when it is detached; the app removes entries by class as well. The
 * methods without "Last" act on the first registered instance of a class.
 */
public class AppFragmentManager {
    private static AppFragmentManager instance;
    private final List<Fragment> fragmentStack = new ArrayList<>();

    private AppFragmentManager() {
    }

    public static synchronized AppFragmentManager getAppManager() {
        if (instance == null) {
            instance = new AppFragmentManager();
        }
        return instance;
    }

    public synchronized void addFragment(Fragment fragment) {
        // Null and an instance already listed are ignored, so one fragment appears at most once.
        if (fragment != null && !fragmentStack.contains(fragment)) {
            fragmentStack.add(fragment);
        }
    }

    /**
     * Drops this one instance, if it is still registered.
     */
    public synchronized void removeFragment(Fragment fragment) {
        fragmentStack.remove(fragment);
    }

    /**
     * The most recently registered fragment that is still registered, or null.
     */
    public synchronized Fragment currentFragment() {
        return fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
    }

    /**
     * The first registered fragment of that class, or null.
     */
    public synchronized Fragment getStrackFragment(Class<?> cls) {
        for (Fragment fragment : fragmentStack) {
            if (fragment.getClass().equals(cls)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Not synchronized itself; only the synchronized methods call it.
     */
    private Fragment getStrackLastFragment(Class<?> cls) {
        for (int i = fragmentStack.size() - 1; i >= 0; i--) {
            if (fragmentStack.get(i).getClass().equals(cls)) {
                return fragmentStack.get(i);
            }
        }
        return null;
    }

    /**
     * Unregisters every instance of that class. The fragments themselves are left as they are.
     */
    public synchronized void removeFragment(Class<?> cls) {
        // Iterates over a copy so that entries can be removed from the list during the loop.
        for (Fragment fragment : new ArrayList<>(fragmentStack)) {
            if (fragment.getClass().equals(cls)) {
                fragmentStack.remove(fragment);
            }
        }
    }

    /**
     * Unregisters the most recently registered instance of that class.
     */
    public synchronized void removeLastFragment(Class<?> cls) {
        Fragment fragment = getStrackLastFragment(cls);
        if (fragment != null) {
            fragmentStack.remove(fragment);
        }
    }

    /**
     * Pops the first registered instance of that class off its back stack, together with
     * everything added above it. The registry entry stays until the fragment is detached or
     * removed.
     */
    public synchronized void popBackStackFragment(Class<?> cls) {
        // Uses the first registered instance and searches the back stack from the bottom.
        popBackStack(getStrackFragment(cls), false);
    }

    /**
     * Pops every registered instance of that class, i.e. the first one and everything above it.
     */
    public synchronized void popBackStackFragments(Class<?> cls) {
        popBackStack(getStrackFragment(cls), false);
    }

    /**
     * Pops the most recently registered instance of that class and everything above it.
     */
    public synchronized void popBackStackLastFragment(Class<?> cls) {
        // Searches from the top, so only the newest entry with the tag and those above it are
        // popped.
        popBackStack(getStrackLastFragment(cls), true);
    }

    /**
     * Pops, inclusive, the back stack entry named after the fragment's tag (BaseFragmentActivity
     * names each entry after its tag): the lowest such entry, or the topmost when last is true. A
     * fragment that is not on a back stack is left alone.
     */
    private void popBackStack(Fragment fragment, boolean last) {
        // A fragment not yet added has no FragmentManager, and one added without a tag has nothing
        // to match.
        if (fragment == null || fragment.getFragmentManager() == null || fragment.getTag() == null) {
            return;
        }
        FragmentManager manager = fragment.getFragmentManager();
        int count = manager.getBackStackEntryCount();
        for (int n = 0; n < count; n++) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(last ? count - 1 - n : n);
            // Entries are named by simple class name, so instances of one class share a name:
            // searching from the bottom, the oldest such entry is popped along with all the later
            // ones above it.
            if (fragment.getTag().equals(entry.getName())) {
                // POP_BACK_STACK_INCLUSIVE pops the matching entry as well; the pop runs
                // asynchronously, when the main thread gets to it.
                manager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
    }
}
