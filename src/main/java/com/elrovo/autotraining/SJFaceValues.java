package com.elrovo.autotraining;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The two codes must stay distinct and match the SJFacePlugin annotation. RESULT_SUCCESS and
 * RESULT_FAIL are the result codes FaceLivenessAppActivity sets.
 */
class SJFaceValues {

    /**
     * Read by FaceSDKManager.initialize in SJFacePlugin.load.
     */
    public static final String licenseID = "YOUR_FACE_LICENSE_ID";
    public static final String licenseFileName = "idl-license.face-android";
    public static final List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();

    static {
        livenessTypeList.add(LivenessTypeEnum.Eye);
        livenessTypeList.add(LivenessTypeEnum.HeadDown);
        livenessTypeList.add(LivenessTypeEnum.HeadLeft);
        livenessTypeList.add(LivenessTypeEnum.HeadRight);
        livenessTypeList.add(LivenessTypeEnum.HeadUp);
        livenessTypeList.add(LivenessTypeEnum.Mouth);
    }

    public static final int REQUEST_CODE = 2000;
    public static final int PERMISSION_CODE = 2001;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 0;

}
