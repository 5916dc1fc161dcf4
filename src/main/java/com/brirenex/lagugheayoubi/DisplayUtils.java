/*
 * Static readers for two resources, the adaptive_columns flag and reference_width in whole pixels,
 * used by code that picks a column count.
 */
package com.brirenex.lagugheayoubi;

import android.content.Context;

/**
 * Reads the display settings that ColumnGridLayoutManager picks its column count from.
 */
final class DisplayUtils {
    private DisplayUtils() {
    }

    static boolean hasAdaptiveColumns(final Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    static int getReferenceWidth(final Context context) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        return context.getResources().getDimensionPixelSize(R.dimen.reference_width);
    }
}
