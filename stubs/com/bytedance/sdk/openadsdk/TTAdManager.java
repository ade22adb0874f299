// Stand-in for the Pangle ad SDK's manager (com.bytedance.sdk.openadsdk, not served here). The
// stand-in ads need no permission.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public void requestPermissionIfNecessary(Context context) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
