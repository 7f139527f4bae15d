/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.patternlockview.utils;

import android.content.Context;

/**
 * Reads colours and dimensions from resources.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    /** The colour of a colour resource. */
    public static int getColor(Context context, int colourResId) {
        return context.getResources().getColor(colourResId, context.getTheme());
    }

    /** The size of a dimension resource, in pixels. */
    public static float getDimensionInPx(Context context, int dimenResId) {
        return context.getResources().getDimension(dimenResId);
    }
}
