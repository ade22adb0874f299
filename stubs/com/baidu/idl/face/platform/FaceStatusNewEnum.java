// Stand-in for the Baidu face SDK's detection status (not served here). The timeout is sent by its
// ordinal, 19; the reminders before it are placeholders that keep that place.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK,
    DetectRemindCode1, DetectRemindCode2, DetectRemindCode3, DetectRemindCode4, DetectRemindCode5, DetectRemindCode6,
    DetectRemindCode7, DetectRemindCode8, DetectRemindCode9, DetectRemindCode10, DetectRemindCode11, DetectRemindCode12,
    DetectRemindCode13, DetectRemindCode14, DetectRemindCode15, DetectRemindCode16, DetectRemindCode17, DetectRemindCode18,
    DetectRemindCodeTimeout
}
