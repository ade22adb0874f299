/*
 * Holds the ad app key and splash position ID; isConfigured returns true unconditionally.
 */
package com.elrovo.autotraining.ad;

public final class LingyeAdConfig {

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";

    private LingyeAdConfig() {
    }

    public static boolean isConfigured() {
        return true;
    }
}
