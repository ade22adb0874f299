/*
 * Finishes a liveness capture screen by turning the liveness outcome into an activity result for
 * SJFacePlugin. A completed OK outcome picks the source image whose key carries the largest number
 * and hands its base64 text over through the IntentUtils singleton rather than the intent, then
 * finishes with RESULT_SUCCESS. A timeout or back press instead finishes with RESULT_FAIL plus a
 * status and message. The plugin reads that singleton after the activity returns, so setBitmap
 * must come before finish().
 */
package com.elrovo.autotraining;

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

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap,
                base64ImageSrcMap, currentLivenessCount);
        // Any other status, or OK while mIsCompletion is false, returns without finishing, so the
        // screen stays open.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            String base64ImageCrop = getBestImage(base64ImageCropMap, base64ImageSrcMap);
            // A null from getBestImage is stored as is, and the plugin then rejects with NO IMAGE.
            IntentUtils.getInstance().setBitmap(base64ImageCrop);
            Intent intent = new Intent();
            intent.putExtra("success", true);
            setResult(SJFaceValues.RESULT_SUCCESS, intent);
            finish();
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            Intent intent = new Intent();
            // An ordinal is never -1, so the plugin reports a timeout as fail, not cancelled.
            intent.putExtra("status", status.ordinal());
            intent.putExtra("message", message);
            setResult(SJFaceValues.RESULT_FAIL, intent);
            finish();
        }


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The plugin maps status -1 to a cancelled rejection.
        intent.putExtra("status", -1);
        intent.putExtra("message", "已取消");
        // Set before super.onBackPressed finishes the activity, so the caller still receives this
        // result.
        setResult(SJFaceValues.RESULT_FAIL, intent);
        super.onBackPressed();
    }

    /**
     * Returns the base64 text of the source image whose key has the largest number, or null when
     * the source map is null or empty.
     */
    private String getBestImage(HashMap<String, ImageInfo> base64ImageCropMap,
                                HashMap<String, ImageInfo> base64ImageSrcMap) {
        if (base64ImageCropMap != null && base64ImageCropMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> base64ImageCropList = new ArrayList<>(base64ImageCropMap.entrySet());
            Collections.sort(base64ImageCropList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1,
                                   Map.Entry<String, ImageInfo> o2) {
                    Float value1 = Float.valueOf(o1.getKey().split("_")[2]);
                    Float value2 = Float.valueOf(o2.getKey().split("_")[2]);
                    return value2.compareTo(value1);
                }
            });
        }
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> base64ImageSrcList = new ArrayList<>(base64ImageSrcMap.entrySet());
            // Sorts descending by the number after the second underscore of each key, so keys
            // x_y_0.9 and x_y_0.7 order as 0.9 then 0.7 and index 0 is the largest. A key with
            // fewer than three parts, or a non-numeric third part, makes the comparator throw.
            Collections.sort(base64ImageSrcList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1,
                                   Map.Entry<String, ImageInfo> o2) {
                    Float value1 = Float.valueOf(o1.getKey().split("_")[2]);
                    Float value2 = Float.valueOf(o2.getKey().split("_")[2]);
                    return value2.compareTo(value1);
                }
            });
            Map.Entry<String, ImageInfo> bestImageCropEntity = base64ImageSrcList.get(0);
            return bestImageCropEntity.getValue().getBase64();
        }
        return null;
    }
}
