// Stand-in for the Baidu face SDK's liveness settings (not served here).
package com.baidu.idl.face.platform;

import java.util.List;

/**
 * This stub keeps the liveness settings but has no getters, so nothing reads them; the SDK's
 * detector reads them through its getters.
 */
public class FaceConfig {

    private int qualityLevel;
    private boolean livenessRandom;
    private int livenessRandomCount;
    private List<LivenessTypeEnum> livenessTypeList;
    private boolean sound;
    private int cropHeight;
    private int cropWidth;
    private float enlargeRatio;
    private long timeDetectModule;
    private float faceFarRatio;
    private float faceClosedRatio;

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public void setLivenessRandom(boolean livenessRandom) {
        this.livenessRandom = livenessRandom;
    }

    public void setLivenessRandomCount(int livenessRandomCount) {
        this.livenessRandomCount = livenessRandomCount;
    }

    public void setLivenessTypeList(List<LivenessTypeEnum> livenessTypeList) {
        this.livenessTypeList = livenessTypeList;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public void setEnlargeRatio(float enlargeRatio) {
        this.enlargeRatio = enlargeRatio;
    }

    public void setTimeDetectModule(long timeDetectModule) {
        this.timeDetectModule = timeDetectModule;
    }

    public void setFaceFarRatio(float faceFarRatio) {
        this.faceFarRatio = faceFarRatio;
    }

    public void setFaceClosedRatio(float faceClosedRatio) {
        this.faceClosedRatio = faceClosedRatio;
    }
}
