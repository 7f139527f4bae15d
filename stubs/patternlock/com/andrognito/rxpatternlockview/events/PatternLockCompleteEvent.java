/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.rxpatternlockview.events;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * A pattern-complete event.
 */
public class PatternLockCompleteEvent {

    private final List<PatternLockView.Dot> dots;

    public PatternLockCompleteEvent(List<PatternLockView.Dot> dots) {
        this.dots = dots;
    }

    /** The completed pattern's dots, in order. */
    public List<PatternLockView.Dot> getPattern() {
        return dots;
    }
}
