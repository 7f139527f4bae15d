/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Listener for pattern events of a PatternLockView.
 */
public interface PatternLockViewListener {

    /** Drawing started: the first dot was hit. */
    void onStarted();

    /** A dot was added; the list holds all dots so far, in order. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger went up with at least one dot; the list holds the dots in order. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
