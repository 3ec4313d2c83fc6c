package com.elvetec.burgerconnect.view.listeners;

import android.view.animation.Animation;

/**
 * An adapter class of {@link Animation.AnimationListener} interface.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener
{
    //PUBLIC OVERRIDDEN/IMPLEMENTED METHODS
    /**
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    @Override public void onAnimationStart(Animation animation)
    {
    }

    /**
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override public void onAnimationEnd(Animation animation)
    {
    }

    /**
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override public void onAnimationRepeat(Animation animation)
    {
    }
}
