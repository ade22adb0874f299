/*
 * Constants for the push plugin; REQUEST_CODE and PERMISSION_CODE feed the @NativePlugin
 * annotation on SJPushPlugin.
 */
package com.elrovo.autotraining.plugins.push;

public class SJPushValues {
    public static final String PUSH_KEY = "YOUR_BAIDU_PUSH_API_KEY";

    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = 1;

    public static final int REQUEST_CODE = 4000;
    public static final int PERMISSION_CODE = 4001;
}
