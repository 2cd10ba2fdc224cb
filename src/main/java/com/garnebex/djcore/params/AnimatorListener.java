/*
 * Callbacks for the start and end of an Animator run.
 */
package com.garnebex.djcore.params;

import android.animation.Animator;

public interface AnimatorListener {
    void onAnimationStart(Animator animator);
    void onAnimationEnd(Animator animator);
}
