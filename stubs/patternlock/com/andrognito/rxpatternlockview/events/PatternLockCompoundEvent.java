/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.rxpatternlockview.events;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Any pattern event: started (0), progress (1), complete (2) or cleared (3).
 */
public class PatternLockCompoundEvent {

    private final int kind;
    private final List<PatternLockView.Dot> dots;

    public PatternLockCompoundEvent(int kind, List<PatternLockView.Dot> dots) {
        this.kind = kind;
        this.dots = dots;
    }

    /** The dots for progress and complete events; null for started and cleared. */
    public List<PatternLockView.Dot> getPattern() {
        return dots;
    }

    /** The kind: 0 started, 1 progress, 2 complete, 3 cleared. */
    public int getEventType() {
        return kind;
    }
}
