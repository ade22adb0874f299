/*
 * Liveness screen layered on the SDK activity that turns its outcome into an activity result for
 * SJFacePlugin. A successful check stores the highest-scored base64 image in the IntentUtils
 * singleton and returns RESULT_SUCCESS, while a timeout or the back button returns RESULT_FAIL
 * with a status and a message. The plugin reads that singleton once the result arrives, so the
 * image is stored before finish().
 */
package com.elrovo.autotraining.plugins.face;

import android.content.Intent;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceLivenessAppActivity extends FaceLivenessActivity {

    /**
     * The superclass handler runs first. Only a completed OK check or a detection timeout finishes
     * the activity; any other status leaves the screen open.
     */
    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageMap, HashMap<String, ImageInfo> base64ImageListMap, int actionImagesCount) {
        super.onLivenessCompletion(status, message, base64ImageMap, base64ImageListMap, actionImagesCount);
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            String bestImage = getBestImage(base64ImageMap, base64ImageListMap);
            // 初始化 IntentUtils 单例，保存最优图，需要时可以取出来使用
            IntentUtils.getInstance().setBitmap(bestImage);
            Intent intent = new Intent();
            intent.putExtra("success", true);
            setResult(SJFaceValues.RESULT_SUCCESS, intent);
            finish();
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            Intent intent = new Intent();
            // The ordinal lets the plugin recognise the timeout and show this message instead of
            // its generic failure text.
            intent.putExtra("status", status.ordinal());
            intent.putExtra("message", "验证超时，请重试");
            setResult(SJFaceValues.RESULT_FAIL, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Status -1 marks a user cancel, which the plugin passes through with this message.
        intent.putExtra("status", -1);
        intent.putExtra("message", "已取消验证");
        setResult(SJFaceValues.RESULT_FAIL, intent);
        // The result is set before super.onBackPressed finishes the activity, so this is the
        // result that gets delivered.
        super.onBackPressed();
    }

    /**
     * Returns the base64 of the highest-scored entry in the first map, or null when that map is
     * null or empty.
     */
    private String getBestImage(HashMap<String, ImageInfo> base64ImageMap, HashMap<String, ImageInfo> base64ImageListMap) {

        // 最优图
        String bestImage = null;
        List<Map.Entry<String, ImageInfo>> bestImageList;

        if (base64ImageMap != null && base64ImageMap.size() > 0) {
            bestImageList = new ArrayList<>(base64ImageMap.entrySet());
            // 排序
            Collections.sort(bestImageList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> imageItem1, Map.Entry<String, ImageInfo> imageItem2) {
                    // The score is the third "_"-separated part of the key; a key with fewer parts
                    // throws ArrayIndexOutOfBoundsException and a non-numeric part throws
                    // NumberFormatException.
                    float x = Float.valueOf(imageItem1.getKey().split("_")[2]);
                    float y = Float.valueOf(imageItem2.getKey().split("_")[2]);
                    // Comparing y to x sorts in descending order: keys "a_b_0.80" and "a_b_0.95"
                    // end up as 0.95 then 0.80, so index 0 holds the best image.
                    return Float.valueOf(y).compareTo(x);
                }
            });
            bestImage = bestImageList.get(0).getValue().getBase64();
        }

        // 其他图
        List<Map.Entry<String, ImageInfo>> imageList;
        if (base64ImageListMap != null && base64ImageListMap.size() > 0) {
            imageList = new ArrayList<>(base64ImageListMap.entrySet());

            // 排序
            Collections.sort(imageList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> imageItem1, Map.Entry<String, ImageInfo> imageItem2) {
                    float x = Float.valueOf(imageItem1.getKey().split("_")[2]);
                    float y = Float.valueOf(imageItem2.getKey().split("_")[2]);
                    return Float.valueOf(y).compareTo(x);
                }
            });
        }
        return bestImage;
    }
}
