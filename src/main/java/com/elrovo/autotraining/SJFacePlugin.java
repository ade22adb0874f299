/*
 * Bridges the web layer to a face liveness capture. getLivenessPhoto configures the SDK, makes
 * sure permissions are granted, then launches FaceLivenessAppActivity. The saved PluginCall
 * carries the request across the permission prompt and the activity round trip. When the activity
 * returns success, the image arrives through the IntentUtils singleton, is decoded, written as a
 * JPEG to the cache directory and returned as base64, file path and web path.
 */
package com.elrovo.autotraining;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.getcapacitor.FileUtils;
import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@NativePlugin(
        name = "SJFace",
        permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        },
        permissionRequestCode = SJFaceValues.PERMISSION_CODE,
        requestCodes = {
                SJFaceValues.REQUEST_CODE
        }

)
public class SJFacePlugin extends Plugin {

    @Override
    public void load() {
        // Initialization happens once at plugin load, so it precedes every getLivenessPhoto call;
        // neither callback takes any action.
        super.load();
        // 人脸识别初始化
        FaceSDKManager.getInstance().initialize(
                getContext(),
                SJFaceValues.licenseID,
                SJFaceValues.licenseFileName,
                new IInitCallback() {
                    @Override
                    public void initSuccess() {
                    }

                    @Override
                    public void initFailure(final int errCode, final String errMsg) {

                    }
                });
    }

    @PluginMethod()
    public void getLivenessPhoto(PluginCall call) {
        // Number of random liveness actions; defaults to 3 when the caller omits it.
        Integer count = call.getInt("count", 3);
        setFaceConfig(count);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断权限是否申请，没有动态申请，有了直接开启人脸识别
            if (!hasRequiredPermissions()) {
                saveCall(call);
                // Requests every permission listed in the annotation under PERMISSION_CODE;
                // handleRequestPermissionsResult then resumes the saved call.
                pluginRequestAllPermissions();
            } else {
                //如果权限已经申请，直接进行识别
                startFaceLiveness(call);
            }
        } else {
            //6.0以下，没有系统权限申请，直接进行识别
            startFaceLiveness(call);
        }
    }

    private void setFaceConfig(int count) {
        // Each call sets these values again, so the latest count also applies to later captures.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setQualityLevel(0);       // 图片模糊阀值

        config.setLivenessRandom(true);
        config.setLivenessRandomCount(count);
        config.setLivenessTypeList(null);

        config.setSound(true);  // 是否开启声音提醒
        config.setCropHeight(640); // 设置截取人脸图片高度
        config.setCropWidth(480); // 设置截取人脸图片宽度
        config.setEnlargeRatio(1.5f); // 抠图比例
        // 追帧超时时间
        config.setTimeDetectModule(15 * 1000L);
        config.setFaceFarRatio(0.4f);
        config.setFaceClosedRatio(1f);

        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    private void startFaceLiveness(PluginCall call) {
        // Saving here as well covers the path where permissions were already granted and no call
        // had been saved yet.
        saveCall(call);
        Intent intent = new Intent(getActivity(), FaceLivenessAppActivity.class);
        startActivityForResult(call, intent, SJFaceValues.REQUEST_CODE);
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
        // Any single denial rejects the whole request; an empty result array passes straight
        // through to the launch.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                call.error("Permission Denied");
                return;
            }
        }

        // Only the annotation's permission code launches the capture.
        if (requestCode == SJFaceValues.PERMISSION_CODE) {
            startFaceLiveness(call);
        }
    }

    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleOnActivityResult(requestCode, resultCode, data);
        PluginCall call = getSavedCall();
        if (call == null) {
            return;
        }
        if (requestCode == SJFaceValues.REQUEST_CODE) {
            if (resultCode == SJFaceValues.RESULT_SUCCESS) {
                JSObject result = new JSObject();
                // Reads the text FaceLivenessAppActivity stored just before finishing; null or
                // empty means no image was chosen.
                String base64ImageCrop = IntentUtils.getInstance().getBitmap();
                if (TextUtils.isEmpty(base64ImageCrop)) {
                    call.reject("fail", "NO IMAGE");
                } else {
                    try {
                        Bitmap imageCrop = base64ToBitmap(base64ImageCrop);
                        Uri imageUri = saveTemporaryImage(imageCrop);

                        result.put("imageBase64", base64ImageCrop);
                        result.put("path", imageUri.toString());
                        // webPath is the file URI rewritten against the bridge's local URL so the
                        // web view can load it.
                        result.put("webPath", FileUtils.getPortablePath(getContext(),
                                bridge.getLocalUrl(),
                                imageUri));
                        call.resolve(result);
                    } catch (IOException ex) {
                        call.reject("fail", ex);
                    }
                }
            } else {
                // 没有返回数据时按取消处理
                int status = data != null ? data.getIntExtra("status", -1) : -1;
                if (status == -1)
                    call.reject("cancelled");
                else
                    call.reject("fail");
            }
        }
    }

    private Bitmap base64ToBitmap(String base64) {
        byte[] decodedByte = Base64Utils.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    // Writes the bitmap as an 80-quality JPEG in the activity's cache directory, named after the
    // current time in milliseconds plus .jpeg, and returns its file URI.
    private Uri saveTemporaryImage(Bitmap cropImage) throws IOException {
        Date now = new Date();
        String fileName = now.getTime() + ".jpeg";

        File cacheDir = getActivity().getCacheDir();
        File tmpFile = new File(cacheDir, fileName);

        FileOutputStream fos = new FileOutputStream(tmpFile);
        try {
            cropImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            fos.close();
        }

        return Uri.fromFile(tmpFile);
    }


}
