/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.patternlockview.b;

import android.content.Context;

/**
 * Reads colours and dimensions from resources.
 */
public class b {

    private b() {
    }

    /** The colour of a colour resource. */
    public static int a(Context context, int colourResId) {
        return context.getResources().getColor(colourResId, context.getTheme());
    }

    /** The size of a dimension resource, in pixels. */
    public static float b(Context context, int dimenResId) {
        return context.getResources().getDimension(dimenResId);
    }
}
