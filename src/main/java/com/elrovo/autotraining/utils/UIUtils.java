/*
 * Each method reads the display metrics from the context's resources afresh, and the dp width is
 * the px width divided by the density.
 */
package com.elrovo.autotraining.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in px and dp, from the context's display metrics.
 */
public class UIUtils {

    public static int getScreenWidthInPx(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidthInPx(context));
    }

    /**
     * Dividing by density turns px into dp: 1080 px at density 3.0 gives 360 dp.
     */
    public static float px2dip(Context context, float px) {
        return px / metrics(context).density;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
