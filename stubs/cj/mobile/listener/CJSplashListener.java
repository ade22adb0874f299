// Stand-in for the Lingye ad SDK's splash listener (cj.mobile, not served here).
package cj.mobile.listener;

public interface CJSplashListener {
    void onShow();

    void onError(String code, String message);

    void onLoad();

    void onClick();

    void onClose();

    void onShowError(String message);
}
