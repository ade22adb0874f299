/*
 * Request codes that the QR plugin annotation and its handlers compare against.
 */
package com.elrovo.autotraining;

class SJQRCodeValues {

    public static final int REQUEST_QRCODE = 1000; // 相机扫描二维码
    public static final int PERMISSION_CODE = 1000;
}
