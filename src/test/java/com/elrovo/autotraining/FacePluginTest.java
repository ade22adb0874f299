/*
 * Drives the SJFace liveness flow in two halves. The liveness activity's completion or back press
 * produces a result code and intent. That result is then fed into MainActivity's onActivityResult
 * under the plugin's request code, which answers a call saved beforehand. A real call rejects at
 * the licence check, so the later tests save the call directly. The chosen image passes between
 * the halves through the IntentUtils singleton, not the intent.
 */
package com.elrovo.autotraining;

import static com.elrovo.autotraining.MainScreen.data;
import static com.elrovo.autotraining.MainScreen.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.elrovo.autotraining.plugins.face.FaceLivenessAppActivity;
import com.elrovo.autotraining.plugins.face.SJFaceValues;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacePluginTest {

    @Test
    public void livenessPhotoRejectsWhenTheLicenceCheckRefuses() throws Exception {
        MainScreen main = new MainScreen();
        // Only the message prefix is checked, since the reason that follows it may vary.
        assertTrue(error(main.call("SJFace", "getLivenessPhoto", "{}")).startsWith("人脸识别初始化失败: "));
    }

    // The tests below begin behind the licence check, where the plugin has saved its call and
    // started the liveness screen.

    @Test
    public void completionWithTheBestImageResolvesAPhoto() throws Exception {
        MainScreen main = new MainScreen();
        String callbackId = main.saveCall("SJFace", "getLivenessPhoto");
        // A small real PNG in base64 gives the plugin an image it can decode and re-encode.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String best = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        HashMap<String, ImageInfo> images = new HashMap<>();
        // The entry whose key ends in the highest number, 0.92, must be picked over 0.45 and 0.6.
        // The other two bodies are not images, so picking either would fail below.
        images.put("1_0_0.45", new ImageInfo("low"));
        images.put("2_0_0.92", new ImageInfo(best));
        images.put("3_0_0.6", new ImageInfo("middle"));

        FaceLivenessAppActivity liveness = Robolectric.buildActivity(FaceLivenessAppActivity.class).setup().get();
        liveness.onLivenessCompletion(FaceStatusNewEnum.OK, "ok", images, null, 3);
        // The chosen image is left in the IntentUtils singleton, where the plugin reads it after
        // the activity finishes.
        assertEquals(best, IntentUtils.getInstance().getBitmap());
        assertEquals(SJFaceValues.RESULT_SUCCESS, shadowOf(liveness).getResultCode());
        assertTrue(liveness.isFinishing());

        // Handing the liveness result to MainActivity under the plugin's request code answers the
        // saved call.
        shadowOf(main.activity).callOnActivityResult(SJFaceValues.REQUEST_CODE, shadowOf(liveness).getResultCode(),
                shadowOf(liveness).getResultIntent());
        JSONObject photo = data(main.answer(callbackId));
        assertEquals(best, photo.getString("imageBase64"));
        File file = new File(Uri.parse(photo.getString("path")).getPath());
        assertEquals(main.activity.getCacheDir(), file.getParentFile());
        try (FileInputStream in = new FileInputStream(file)) {
            // 0xFF 0xD8 is the JPEG start marker, so the cached file holds the image re-encoded as
            // JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // webPath is the form the web page loads, and it ends with the cached file's name.
        assertTrue(photo.getString("webPath").endsWith(file.getName()));
    }

    @Test
    public void cancelTimeoutFailureAndEmptyImageReject() throws Exception {
        MainScreen main = new MainScreen();
        FaceLivenessAppActivity cancelled = Robolectric.buildActivity(FaceLivenessAppActivity.class).setup().get();
        // A back press alone finishes the screen with a result that maps to the cancel message.
        cancelled.onBackPressed();
        assertEquals("已取消验证", rejection(main, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent()));

        FaceLivenessAppActivity timedOut = Robolectric.buildActivity(FaceLivenessAppActivity.class).setup().get();
        // A timeout also finishes the activity, with a result that maps to its own message.
        timedOut.onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "timeout", null, null, 0);
        assertTrue(timedOut.isFinishing());
        assertEquals("验证超时，请重试", rejection(main, shadowOf(timedOut).getResultCode(), shadowOf(timedOut).getResultIntent()));

        // The detector's status and message in the intent do not show in the rejection, which uses
        // fixed text.
        Intent failed = new Intent().putExtra("status", 3).putExtra("message", "detector message");
        assertEquals("验证失败", rejection(main, SJFaceValues.RESULT_FAIL, failed));

        // A success result still rejects when the singleton holds an empty image.
        IntentUtils.getInstance().setBitmap("");
        assertEquals("获取图片失败", rejection(main, SJFaceValues.RESULT_SUCCESS, new Intent().putExtra("success", true)));
    }

    /**
     * Saves a fresh call, feeds the given result to MainActivity as the liveness screen's, and
     * returns the rejection message. error() throws when the answer has no error object, so a call
     * that resolves fails the test.
     */
    private static String rejection(MainScreen main, int resultCode, Intent result) throws Exception {
        String callbackId = main.saveCall("SJFace", "getLivenessPhoto");
        shadowOf(main.activity).callOnActivityResult(SJFaceValues.REQUEST_CODE, resultCode, result);
        return error(main.answer(callbackId));
    }
}
