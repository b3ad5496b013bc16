package com.a.a;

import com.nineoldandroids.animation.ArgbEvaluator;

/**
 * Stand-in for the obfuscated nineoldandroids ArgbEvaluator: it is the real
 * com.nineoldandroids.animation.ArgbEvaluator (nineoldandroids 2.4.0).
 */
public class c extends ArgbEvaluator {
}
