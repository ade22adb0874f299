// Stand-in for the Lingye ad SDK (cj.mobile, not served here): a plain ad service whose init
// always succeeds. It collects nothing, so the privacy, app-list and OAID settings are not kept.
package cj.mobile;

import android.app.Application;
import android.content.Context;

import cj.mobile.listener.CJInitListener;

public class CJMobileAd {

    public static void privacyCompliance(Application application, boolean agreed) {
    }

    public static void isCanUseAppList(boolean canUse) {
    }

    public static void setOaid(Context context, String oaid) {
    }

    public static void init(Application application, String appKey, CJInitListener listener) {
        listener.initSuccess();
    }
}
