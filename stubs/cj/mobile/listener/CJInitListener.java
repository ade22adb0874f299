// Stand-in for the Lingye ad SDK's init listener (cj.mobile, not served here).
package cj.mobile.listener;

public interface CJInitListener {
    void initFailed(String message);

    void initSuccess();
}
