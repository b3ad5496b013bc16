package com.a.a;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Stand-in for the obfuscated nineoldandroids ObjectAnimator. Hands each call on to the real
 * com.nineoldandroids.animation.ObjectAnimator (nineoldandroids 2.4.0).
 */
public final class i {

    private final ObjectAnimator animator;

    private i(ObjectAnimator animator) {
        this.animator = animator;
    }

    // ofObject(target, property, evaluator, values)
    public static i a(Object target, String propertyName, TypeEvaluator evaluator, Object... values) {
        return new i(ObjectAnimator.ofObject(target, propertyName, evaluator, values));
    }

    // setDuration
    public i a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    // start
    public void a() {
        animator.start();
    }
}
