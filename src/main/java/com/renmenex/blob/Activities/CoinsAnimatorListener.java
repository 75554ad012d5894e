package com.renmenex.blob.Activities;

import android.animation.ValueAnimator;

import com.renmenex.blob.Other.NumberFormatter;

/**
 * Shows each step of CoinsActivity's balance count-up.
 */
class CoinsAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final CoinsActivity activity;

    CoinsAnimatorListener(CoinsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.tvCoins.setText(NumberFormatter.getFormatter().format(animation.getAnimatedValue()));
    }
}
