/*
 * Scans a QR code for the web layer by opening the ZXing CaptureActivity and returning the decoded
 * text. scanForQRCode checks permissions first; when they are missing, the call is saved, the
 * camera permission is requested, and handleRequestPermissionsResult resumes with doScan. The
 * saved call then carries over to handleOnActivityResult, which settles it with the scanned string
 * or a rejection.
 */
package com.elrovo.autotraining;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

@NativePlugin(
        name = "SJQRCode",
        permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE,
                Manifest.permission.WAKE_LOCK
        },
        permissionRequestCode = SJQRCodeValues.PERMISSION_CODE,
        requestCodes = {
                SJQRCodeValues.REQUEST_QRCODE
        }
)
public class SJQRCodePlugin extends Plugin {

    @PluginMethod()
    public void scanForQRCode(PluginCall call) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断权限是否申请，没有动态申请，有了直接开启二维码扫描
            if (!hasRequiredPermissions()) {
                saveCall(call);
                // Only CAMERA is requested, under the plugin's PERMISSION_CODE.
                pluginRequestPermissions(new String[]{
                                Manifest.permission.CAMERA},
                        SJQRCodeValues.PERMISSION_CODE);
            } else {
                //如果权限已经申请，直接进行识别
                doScan(call);
            }
        } else {
            //6.0以下，没有系统权限申请，直接进行识别
            doScan(call);
        }
    }

    private void doScan(PluginCall call) {
        // Saved again so a scan started without a permission prompt still has a call for the
        // result handler.
        saveCall(call);
        // 二维码扫描
        ZXingLibrary.initDisplayOpinion(getActivity());
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(call, intent, SJQRCodeValues.REQUEST_QRCODE);
    }

    @Override
    protected void handleRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        super.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginCall call = getSavedCall();
        if (call == null) {
            return;
        }
        // Any denied entry rejects the call; an empty result array falls through to the scan.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                call.error("User denied permission");
                return;
            }
        }

        if (requestCode == SJQRCodeValues.PERMISSION_CODE) {
            doScan(call);
        }
    }

    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleOnActivityResult(requestCode, resultCode, data);
        PluginCall call = getSavedCall();
        if (call == null) return;
        if (requestCode == SJQRCodeValues.REQUEST_QRCODE) {
            // With no intent or no extras, the call is rejected with fail.
            if (data != null && data.getExtras() != null) {
                JSObject result = new JSObject();
                // The text comes from the result_string extra; if that key is absent, the result
                // holds null.
                result.put("result", data.getExtras().getString("result_string"));
                call.resolve(result);
            } else {
                call.reject("fail");
            }
        }
    }
}
