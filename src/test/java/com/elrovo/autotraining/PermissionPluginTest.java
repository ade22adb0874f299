/*
 * Checks the state answers SJPermission gives (granted, denied, prompt, permanently_denied) for
 * camera, location, media, notifications and clipboard, and it checks the settings shortcut.
 * answerRequest posts a request and waits for the system request the plugin makes. It then marks
 * granted entries in the shadow application, feeds the result to the activity and reads the
 * answered state. Each test sets main first, since the helpers read it.
 */
package com.elrovo.autotraining;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.elrovo.autotraining.MainScreen.data;
import static com.elrovo.autotraining.MainScreen.error;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {

    private static final String IMAGES = "android.permission.READ_MEDIA_IMAGES";
    private static final String VIDEO = "android.permission.READ_MEDIA_VIDEO";
    private static final String AUDIO = "android.permission.READ_MEDIA_AUDIO";

    private MainScreen main;

    @Test
    public void cameraRequestAnswersWithTheUsersChoice() throws Exception {
        main = new MainScreen();
        app().grantPermissions(CAMERA);
        // An already granted permission answers at once with no system request, which the null
        // last request confirms.
        assertEquals("granted", state("reqPermission", "camera"));
        assertNull(shadowOf(main.activity).getLastRequestedPermission());

        app().denyPermissions(CAMERA);
        // When a rationale is available, a denial counts as plain denied rather than permanent.
        shadowOf(main.activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertEquals("denied", answerRequest("camera", new String[]{CAMERA}, PERMISSION_DENIED));
        assertEquals("granted", answerRequest("camera", new String[]{CAMERA}, PERMISSION_GRANTED));
        // An unrecognised name rejects rather than answering a state.
        assertEquals("Unknown permission type", error(main.call("SJPermission", "reqPermission", "{\"permissionName\":\"bluetooth\"}")));
    }

    @Test
    public void locationRefusedForGoodIsRememberedUntilGranted() throws Exception {
        main = new MainScreen();
        // Before any request, location reads as prompt.
        assertEquals("prompt", state("checkPermission", "location"));
        // A denial with no rationale is recorded as permanent, and geolocation reads that same
        // record.
        assertEquals("permanently_denied", answerRequest("location", new String[]{ACCESS_FINE_LOCATION}, PERMISSION_DENIED));
        assertEquals("permanently_denied", state("checkPermission", "geolocation"));

        // Granting clears the record, so after a later revoke the state reads as prompt again, not
        // permanently_denied.
        assertEquals("granted", answerRequest("geolocation", new String[]{ACCESS_FINE_LOCATION}, PERMISSION_GRANTED));
        app().denyPermissions(ACCESS_FINE_LOCATION);
        assertEquals("prompt", state("checkPermission", "location"));
    }

    @Test
    public void mediaNotificationsClipboardAndSettings() throws Exception {
        main = new MainScreen();
        // Holding video beforehand keeps it out of the request checked below.
        app().grantPermissions(VIDEO);
        // Only the missing media permissions are asked for, and images alone count as access.
        assertEquals("granted", answerRequest("photos", new String[]{IMAGES, AUDIO}, PERMISSION_GRANTED, PERMISSION_DENIED));

        // Notifications and clipboard answer granted without a new system request, shown by the
        // last request staying the same object.
        PermissionsRequest last = shadowOf(main.activity).getLastRequestedPermission();
        assertEquals("granted", state("reqPermission", "notifications"));
        assertEquals("granted", state("checkPermission", "clipboard-read"));
        assertEquals(last, shadowOf(main.activity).getLastRequestedPermission());

        main.call("SJPermission", "openSettings", "{}");
        Intent settings = shadowOf(main.activity).getNextStartedActivity();
        // Other activities may have been started earlier, so skip ahead to the first intent that
        // carries a data URI.
        while (settings.getData() == null) {
            settings = shadowOf(main.activity).getNextStartedActivity();
        }
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings page targets this app through a package: URI.
        assertEquals(Uri.fromParts("package", main.activity.getPackageName(), null), settings.getData());
    }

    private String state(String method, String permissionName) throws Exception {
        return data(main.call("SJPermission", method, "{\"permissionName\":\"" + permissionName + "\"}")).getString("state");
    }

    /** Asks through the plugin, checks the system request it makes, answers it and returns the state. */
    private String answerRequest(String permissionName, String[] expected, int... grants) throws Exception {
        PermissionsRequest before = shadowOf(main.activity).getLastRequestedPermission();
        String callbackId = main.post("SJPermission", "reqPermission", "{\"permissionName\":\"" + permissionName + "\"}");
        // The request is compared by identity with the one seen before posting, so a new request
        // is noticed even when it asks for the same permissions.
        MainScreen.await(() -> shadowOf(main.activity).getLastRequestedPermission() != before);
        PermissionsRequest request = shadowOf(main.activity).getLastRequestedPermission();
        assertArrayEquals(expected, request.requestedPermissions);
        // Granted entries are also set on the shadow application, so the plugin's own checks
        // afterwards see them held.
        for (int i = 0; i < grants.length; i++) {
            if (grants[i] == PERMISSION_GRANTED) {
                app().grantPermissions(expected[i]);
            }
        }
        main.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        return data(main.answer(callbackId)).getString("state");
    }

    private ShadowApplication app() {
        return shadowOf(main.activity.getApplication());
    }
}
