/*
 * Static helpers that show dialog fragments and swap the fragment inside a container view. The
 * shorter replaceFragment overloads fill in defaults, adding to the back stack and using fade
 * animations. They pass down to the six-argument version, which builds and commits the
 * transaction.
 */
package com.tornelia.icedroidplus.core.global.utility;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;

public class TransitionUtils {
    public static final String TAG = "TransitionUtils";

    public static void showDialogFragment(FragmentManager manager, DialogFragment dialogFragment, String tag) {
        dialogFragment.show(manager, tag);
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId, String backStackTag) {
        replaceFragment(fragmentManager, fragment, containerViewId, backStackTag, true);
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId, String backStackTag, boolean addToBackStack) {
        replaceFragment(fragmentManager, fragment, containerViewId, backStackTag, addToBackStack, true);
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId, String backStackTag, boolean addToBackStack, boolean useAnimations) {

        FragmentTransaction tx = fragmentManager.beginTransaction();
        if (useAnimations) {
            // The four ids are enter, exit, pop-enter and pop-exit, so the same fade also plays
            // when going back; they are set before replace so that they apply to it.
            tx.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out, R.animator.fragment_fade_in, R.animator.fragment_fade_out);
        }

        // With the back stack, the tag names the back stack entry and the fragment gets no tag;
        // without it, the tag becomes the fragment's tag for findFragmentByTag.
        if (addToBackStack) {
            tx = tx.replace(containerViewId, fragment).addToBackStack(backStackTag);
        } else {
            tx = tx.replace(containerViewId, fragment, backStackTag);
        }

        // commit schedules the transaction to run later on the main thread rather than at once.
        tx.commit();
    }
}
