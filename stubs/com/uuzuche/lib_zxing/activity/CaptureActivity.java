// Stand-in for lib_zxing's scanner screen (not served here). A person would scan with the camera;
// this screen has none, so it only closes.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
