/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.patternlockview.a;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Listener for pattern events of a PatternLockView.
 */
public interface a_2 {

    /** Drawing started: the first dot was hit. */
    void a();

    /** A dot was added; the list holds all dots so far, in order. */
    void a(List<PatternLockView.a_2> progressPattern);

    /** The finger went up with at least one dot; the list holds the dots in order. */
    void b(List<PatternLockView.a_2> pattern);

    /** The pattern was cleared. */
    void b();
}
