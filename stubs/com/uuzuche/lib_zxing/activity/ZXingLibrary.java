// Stand-in for lib_zxing (not served here). The stand-in scanner draws no viewfinder, so it needs
// no display metrics.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
