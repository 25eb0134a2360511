// Stand-in for the LayoutChangeAnimator of com.transition: hands on to Android's TransitionManager.
package com.transition;

import android.transition.TransitionManager;
import android.view.ViewGroup;

public final class LayoutChangeAnimator {
    private LayoutChangeAnimator() {
    }

    public static void animateNextChanges(ViewGroup sceneRoot) {
        TransitionManager.beginDelayedTransition(sceneRoot);
    }
}
