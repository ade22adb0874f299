/*
 * Capacitor plugin that runs a face liveness check and resolves with the captured face image.
 * getLivenessPhoto saves the call and initializes the face SDK, after first enabling its
 * components, on the first call and again after any failed attempt. doStartLiveness applies the
 * requested action count and requests permissions if any are missing; either the permission
 * callback or the direct path then launches FaceLivenessAppActivity. handleOnActivityResult takes
 * the image the activity left in the IntentUtils singleton, writes it as a JPEG to the cache and
 * resolves with base64, file URI and web path. The saved call is the only link between these
 * asynchronous steps, and each handler does nothing when there is none.
 */
package com.elrovo.autotraining.plugins.face;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.ActivityCompat;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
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
        permissionRequestCode = SJFaceValues.PERMISSION_CODE,
        permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        },
        requestCodes = {
                SJFaceValues.REQUEST_CODE
        }
)

public class SJFacePlugin extends Plugin {

    // Set only in initSuccess, so a failed initialization is retried on the next call; volatile
    // makes that write visible to later calls on other threads.
    private volatile boolean isFaceSDKInitialized = false;

    @Override
    public void load() {
        super.load();
    }

    /**
     * 百度人脸识别组件状态
     */
    private void enableBaiduFaceComponents(){
        try {
            PackageManager pm=getContext().getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(getContext(), "com.baidu.liantian.LiantianProvider"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(getContext(), "com.baidu.liantian.LiantianService"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(getContext(), "com.baidu.liantian.LiantianReceiver"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取人脸，返回图片
     */
    @PluginMethod
    public void getLivenessPhoto(final PluginCall call) {
        // Saved before any asynchronous step so the init callbacks, the permission result and the
        // activity result can all fetch it back.
        saveCall(call);
        if (isFaceSDKInitialized) {
            doStartLiveness(call);
        } else {
            enableBaiduFaceComponents();
            // Initialization reports through this callback, so the saved call is re-read inside it
            // rather than taken from the parameter.
            FaceSDKManager.getInstance().initialize(getContext(), SJFaceValues.licenseID, SJFaceValues.licenseFileName, new IInitCallback() {
                @Override
                public void initSuccess() {
                    isFaceSDKInitialized = true;
                    PluginCall savedCall = getSavedCall();
                    if (savedCall != null) {
                        doStartLiveness(savedCall);
                    }
                }

                @Override
                public void initFailure(int errCode, String errMsg) {
                    PluginCall savedCall = getSavedCall();
                    if (savedCall != null) {
                        savedCall.reject("人脸识别初始化失败: " + errMsg);
                    }
                }
            });
        }
    }

    private void doStartLiveness(PluginCall call) {
        // count sets how many random actions the user must perform, and defaults to 3 when the
        // caller omits it.
        int count = call.getInt("count", 3);
        setFaceConfig(count);
        // Runtime permissions exist only from Android 6 (M); below that the activity starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasRequiredPermissions()) {
                // The flow resumes in handleRequestPermissionsResult, which starts the activity
                // once every permission is granted.
                pluginRequestAllPermissions();
            } else {
                startFaceLiveness(call);
            }
        } else {
            startFaceLiveness(call);
        }
    }

    /**
     * 相关参数设置
     */
    private void setFaceConfig(int count) {
        // The shared SDK config is changed and written back on every start, so each request's
        // count replaces the previous one.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // 质量等级
        config.setQualityLevel(1);
        // 随机活体动作及其数量
        config.setLivenessRandom(true);
        config.setLivenessRandomCount(count);
        config.setLivenessTypeList(null);
        // 是否开启提示音
        config.setSound(true);
        config.setCropHeight(480);
        config.setCropWidth(480);
        // 设置截取人脸图片的相对屏幕比
        config.setEnlargeRatio(1.5f);
        /**
         * 模块超时时间
         */
        config.setTimeDetectModule(15 * 1000);
        /**
         * 人脸远离阈值
         */
        config.setFaceFarRatio(0.4f);
        /**
         * 人脸靠近阈值
         */
        config.setFaceClosedRatio(1);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    /**
     * 启动人脸识别页面
     */
    private void startFaceLiveness(PluginCall call) {
        // Re-saving keeps the call available to handleOnActivityResult whichever path led here.
        saveCall(call);
        Intent intent = new Intent(getActivity(), FaceLivenessAppActivity.class);
        // REQUEST_CODE tags this launch so handleOnActivityResult can pick out its result.
        startActivityForResult(call, intent, SJFaceValues.REQUEST_CODE);
    }

    @Override
    protected void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginCall savedCall = getSavedCall();
        if (savedCall == null) {
            // We have no saved call to execute the permission callbacks on
            return;
        }
        // check if the permissions were denied and if so, report to the plugin caller
        boolean somePermissionsFailed = false;
        // The first denied entry decides the outcome: the call is rejected and the activity is
        // never started.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                for (int i = 0; i < permissions.length; i++) {
                    // shouldShowRequestPermissionRationale is false after a permanent denial, so
                    // any such denied permission selects the message that sends the user to system
                    // settings; otherwise the retry message is used.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        somePermissionsFailed = true;
                        break;
                    }
                }
                if (somePermissionsFailed) {
                    savedCall.error("无法启动人脸识别！请前往系统设置手动开启摄像头、通话、本地存储、网络权限。");
                } else {
                    savedCall.error("权限被拒绝，请开启权限以使用人脸识别功能");
                }
                return;
            }
        }

        // All permissions were granted; only the plugin's own permission code resumes the flow,
        // and other codes are ignored here.
        if (requestCode == SJFaceValues.PERMISSION_CODE) {
            startFaceLiveness(savedCall);
        }
    }

    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleOnActivityResult(requestCode, resultCode, data);
        PluginCall savedCall = getSavedCall();
        if (savedCall == null) {
            return;
        }
        if (requestCode == SJFaceValues.REQUEST_CODE) {
            // RESULT_SUCCESS is 1, not Activity.RESULT_OK, so only the custom activity's success
            // lands here, and every other code takes the failure branch.
            if (resultCode == SJFaceValues.RESULT_SUCCESS) {
                JSObject result = new JSObject();
                // The image travels through the IntentUtils singleton, which
                // FaceLivenessAppActivity filled before finishing.
                String base64Image = IntentUtils.getInstance().getBitmap();
                if (!TextUtils.isEmpty(base64Image)) {
                    try {
                        Uri uri = saveTemporaryImage(base64ToBitmap(base64Image));
                        result.put("imageBase64", base64Image);
                        result.put("path", uri.toString());
                        // webPath turns the file URI into a URL that the web view can load through
                        // the bridge's local server.
                        result.put("webPath", FileUtils.getPortablePath(getContext(), bridge.getLocalUrl(), uri));
                        savedCall.resolve(result);
                    } catch (IOException ex) {
                        savedCall.reject("fail", ex);
                    }
                } else {
                    savedCall.reject("获取图片失败", "NO IMAGE");
                }
            } else {
                int status = data.getIntExtra("status", -1);
                String message = data.getStringExtra("message");
                // Status -1 (back button) and the timeout ordinal carry a message from the
                // activity that is passed through; for example, a back press rejects with the
                // cancel text, while any other status gets the generic failure text.
                savedCall.reject(status == -1 || status == FaceStatusNewEnum.DetectRemindCodeTimeout.ordinal() ? message : "验证失败");
            }
        }
    }

    private Bitmap base64ToBitmap(String base64) {
        // NO_WRAP decodes base64 written without line breaks; the raw bytes are then turned into a
        // bitmap.
        byte[] decode = Base64Utils.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    private Uri saveTemporaryImage(Bitmap bitmap) throws IOException {
        String filename = new Date().getTime() + ".jpeg";
        File cacheDir = getActivity().getCacheDir();
        File fileWithOutMetadata = new File(cacheDir, filename);
        FileOutputStream fos = new FileOutputStream(fileWithOutMetadata);
        // JPEG quality 80. An IOException from opening or writing the file reaches
        // handleOnActivityResult, which rejects the call with "fail".
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        fos.close();
        return Uri.fromFile(fileWithOutMetadata);
    }
}
