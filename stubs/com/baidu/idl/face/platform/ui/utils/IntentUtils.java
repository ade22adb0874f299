// Stand-in for the Baidu face SDK's holder of the best image (not served here): carries it from
// the liveness screen to whoever started it, too large for an intent extra.
package com.baidu.idl.face.platform.ui.utils;

public class IntentUtils {

    private static final IntentUtils instance = new IntentUtils();
    private String bitmap;

    public static IntentUtils getInstance() {
        return instance;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public String getBitmap() {
        return bitmap;
    }
}
