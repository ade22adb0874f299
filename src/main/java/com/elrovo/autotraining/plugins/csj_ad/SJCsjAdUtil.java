/*
 * Holds the callback that SJCsjAdSplashView invokes once its overlay has closed.
 */
package com.elrovo.autotraining.plugins.csj_ad;

public interface SJCsjAdUtil {
    interface splashAdListener {
        void onClose();
    }
}
