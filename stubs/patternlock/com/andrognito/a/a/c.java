/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.a.a;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Any pattern event: started (0), progress (1), complete (2) or cleared (3).
 */
public class c {

    private final int kind;
    private final List<PatternLockView.a_2> dots;

    public c(int kind, List<PatternLockView.a_2> dots) {
        this.kind = kind;
        this.dots = dots;
    }

    /** The dots for progress and complete events; null for started and cleared. */
    public List<PatternLockView.a_2> a() {
        return dots;
    }

    /** The kind: 0 started, 1 progress, 2 complete, 3 cleared. */
    public int b() {
        return kind;
    }
}
