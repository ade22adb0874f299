/*
 * Shared request and result codes; the plugin checks REQUEST_CODE and RESULT_SUCCESS when activity
 * results arrive.
 */
package com.elrovo.autotraining.plugins.csj_ad;

public class SJCsjAdValues {
    public static final int REQUEST_CODE = 3000;
    public static final int RESULT_FAIL = 3098;
    public static final int RESULT_SUCCESS = 3099;
    public static final int PERMISSION_CODE = 3001;
}
