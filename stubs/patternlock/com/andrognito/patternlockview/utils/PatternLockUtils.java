/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Turns a pattern into text.
 */
public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /**
     * One character per dot: the character '0' + (row * dotCount + column). On a 3 x 3 grid
     * these are the digits 0 to 8.
     */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> dots) {
        StringBuilder text = new StringBuilder();
        int dotCount = view.getDotCount();
        for (PatternLockView.Dot dot : dots) {
            text.append((char) ('0' + dot.getRow() * dotCount + dot.getColumn()));
        }
        return text.toString();
    }
}
