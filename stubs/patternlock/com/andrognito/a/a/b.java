/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.a.a;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * A pattern-complete event.
 */
public class b {

    private final List<PatternLockView.a_2> dots;

    public b(List<PatternLockView.a_2> dots) {
        this.dots = dots;
    }

    /** The completed pattern's dots, in order. */
    public List<PatternLockView.a_2> a() {
        return dots;
    }
}
