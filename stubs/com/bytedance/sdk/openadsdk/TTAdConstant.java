// Stand-in for the Pangle ad SDK's constants (com.bytedance.sdk.openadsdk, not served here).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
