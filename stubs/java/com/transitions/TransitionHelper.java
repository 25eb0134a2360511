// Stand-in for the TransitionHelper of com.transitions: hands on to Android's TransitionManager.
package com.transitions;

import android.transition.TransitionManager;
import android.view.ViewGroup;

public final class TransitionHelper {
    private TransitionHelper() {
    }

    public static void beginDelayedTransition(ViewGroup sceneRoot) {
        TransitionManager.beginDelayedTransition(sceneRoot);
    }
}
