/*
 * Lets the web layer ask for, or look up, Android runtime permissions by a string name, and
 * answers with a state of "granted", "prompt", "denied" or "permanently_denied". reqPermission
 * sends each name to a checker. The checker resolves at once when access is already held or the OS
 * is below API 23. Otherwise it saves the call and shows the system dialog, and
 * handleRequestPermissionsResult later resolves that saved call from the dialog's result.
 * checkPermission sends the same names to handlers that only read the current state and do not
 * show a dialog. Location keeps flags in SharedPreferences, so a permission that was never asked
 * can be told apart from one the user blocked.
 */
package com.elrovo.autotraining.plugins.permission;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as "SJPermission"; permissionRequestCode links Capacitor's permission callback to
 * REQUEST_CODE, the same code passed to every pluginRequestPermissions call below.
 */
@NativePlugin(
    name = "SJPermission",
    permissionRequestCode = SJPermissionPlugin.REQUEST_CODE
)
public class SJPermissionPlugin extends Plugin
{
    /**
     * A private preferences file that holds the location flags, so they survive process restarts.
     */
    private static final String PREFS_NAME = "sj_permission_prefs";
    /**
     * Set just before the location dialog is shown and cleared once location is granted;
     * resolveLocationPermissionState reads it to tell "never asked" from "blocked".
     */
    private static final String PREF_LOCATION_REQUESTED = "permission_requested_access_fine_location";
    /**
     * Set when a location request ends denied with no rationale available; cleared on a later
     * grant or by resetLocationPermanentDeniedIfNeeded.
     */
    private static final String PREF_LOCATION_PERMANENTLY_DENIED = "permission_permanently_denied_access_fine_location";
    /**
     * Written true by openSettings and reset to false by resetLocationPermanentDeniedIfNeeded.
     */
    private static final String PREF_LOCATION_SETTINGS_OPENED = "permission_location_settings_opened";
    /**
     * Literal strings for permissions that exist only from API 33 (TIRAMISU); every use below is
     * gated on that SDK level.
     */
    private static final String READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO";
    private static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    private static final String READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";

    public static final int REQUEST_CODE = 5000;

    @PluginMethod
    public void reqPermission(final PluginCall call)
    {
        // A missing permissionName becomes "", which matches no case and is rejected; matching is
        // exact and case-sensitive.
        final String permissionName = call.getString("permissionName", "");
        // Aliases share handlers: "location" and "geolocation" go to location, and "photos",
        // "storage" and "media" go to media; clipboard and notifications resolve at once with no
        // dialog.
        switch (permissionName)
        {
            case "microphone":
                this.checkMicrophone(call);
                break;
            case "camera":
                this.checkCamera(call);
                break;
            case "photos":
                this.checkExtStorage(call); break;
            case "clipboard-write":
            case "clipboard-read":
                this.checkClipboard(call); break;
            case "notifications":
                this.checkNotifications(call); break;
            case "location":
                this.checkGeo(call); break;
            case "geolocation":
                this.checkGeo(call); break;
            case "storage":
                this.checkExtStorage(call); break;
            case "media":
                this.checkExtStorage(call); break;
            default:
                call.reject("Unknown permission type");
        }
    }

    @PluginMethod
    public void checkPermission(final PluginCall call)
    {
        // Same name table as reqPermission, but the media, location, camera and microphone entries
        // route to the status-only variants, which read state without prompting.
        final String permissionName = call.getString("permissionName", "");
        switch (permissionName)
        {
            case "microphone":
                this.checkMicrophoneStatus(call);
                break;
            case "camera":
                this.checkCameraStatus(call);
                break;
            case "photos":
                this.checkExtStorageStatus(call);
                break;
            case "clipboard-write":
            case "clipboard-read":
                this.checkClipboard(call);
                break;
            case "notifications":
                this.checkNotifications(call);
                break;
            case "location":
                this.checkGeoStatus(call);
                break;
            case "geolocation":
                this.checkGeoStatus(call);
                break;
            case "storage":
                this.checkExtStorageStatus(call);
                break;
            case "media":
                this.checkExtStorageStatus(call);
                break;
            default:
                call.reject("Unknown permission type");
        }
    }

    @PluginMethod
    public void openSettings(final PluginCall call)
    {
        // Records that the user was sent to app settings; the flag is written before the settings
        // activity is launched.
        getPermissionPrefs().edit().putBoolean(PREF_LOCATION_SETTINGS_OPENED, true).apply();
        final Intent intent = new Intent();
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:<this app id>" URI makes the system open this app's own details page.
        final Uri uri = Uri.fromParts("package", this.getContext().getPackageName(), null);
        intent.setData(uri);
        getActivity().startActivity(intent);
        // Resolves immediately with no state and does not wait for the user to come back, so
        // callers must call checkPermission afterwards to learn the new state.
        call.resolve();
    }

    /**
     * On API 33+ returns the three granular media permissions, and below that the single legacy
     * storage permission; index 0 is the fallback probe used in checkMediaPermStatus.
     */
    private String[] getMediaReadPermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            return new String[] {
                READ_MEDIA_IMAGES,
                READ_MEDIA_VIDEO,
                READ_MEDIA_AUDIO
            };
        }
        return new String[] { READ_EXTERNAL_STORAGE };
    }

    /**
     * On API 33+ image access alone counts as enough, so video and audio are not required; below
     * API 23 permissions are granted at install, hence true.
     */
    private boolean hasMediaReadAccess()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            return this.hasPermission(READ_MEDIA_IMAGES);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return this.hasPermission(READ_EXTERNAL_STORAGE);
        }
        return true;
    }

    /**
     * Filters getMediaReadPermissions down to the entries not yet held, and an empty array means
     * all are held; for example, on API 33 with only images granted it returns [VIDEO, AUDIO].
     */
    private String[] getMissingMediaPermissions()
    {
        final List<String> missingPermissions = new ArrayList<>();
        for (final String permission : getMediaReadPermissions())
        {
            if (!this.hasPermission(permission))
            {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions.toArray(new String[0]);
    }

    private boolean isLocationPermission(final String permission)
    {
        return ACCESS_FINE_LOCATION.equals(permission) || ACCESS_COARSE_LOCATION.equals(permission);
    }

    private boolean isMediaPermission(final String permission)
    {
        return READ_EXTERNAL_STORAGE.equals(permission)
            || READ_MEDIA_IMAGES.equals(permission)
            || READ_MEDIA_VIDEO.equals(permission)
            || READ_MEDIA_AUDIO.equals(permission);
    }

    /**
     * Holding either fine or coarse counts as access, so a coarse-only grant is treated as usable.
     */
    private boolean hasLocationAccess()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || this.hasPermission(ACCESS_FINE_LOCATION)
            || this.hasPermission(ACCESS_COARSE_LOCATION);
    }

    /**
     * Only fine location is ever requested; coarse is not added even when missing, so the result
     * is empty below API 23 or once fine is held.
     */
    private String[] getMissingLocationPermissions()
    {
        final List<String> missingPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !this.hasPermission(ACCESS_FINE_LOCATION))
        {
            missingPermissions.add(ACCESS_FINE_LOCATION);
        }
        return missingPermissions.toArray(new String[0]);
    }

    /**
     * Every flag helper reads and writes this same file; apply() commits the edits asynchronously.
     */
    private SharedPreferences getPermissionPrefs()
    {
        return this.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The helpers below each touch one boolean key, and absent keys read as false.
     */
    private boolean hasLocationPermissionRequestedFlag()
    {
        return getPermissionPrefs().getBoolean(PREF_LOCATION_REQUESTED, false);
    }

    private void markLocationPermissionRequested()
    {
        getPermissionPrefs().edit().putBoolean(PREF_LOCATION_REQUESTED, true).apply();
    }

    private void clearLocationPermissionRequestedFlag()
    {
        getPermissionPrefs().edit().putBoolean(PREF_LOCATION_REQUESTED, false).apply();
    }

    private boolean hasLocationPermissionPermanentlyDeniedFlag()
    {
        return getPermissionPrefs().getBoolean(PREF_LOCATION_PERMANENTLY_DENIED, false);
    }

    private void markLocationPermissionPermanentlyDenied()
    {
        getPermissionPrefs().edit().putBoolean(PREF_LOCATION_PERMANENTLY_DENIED, true).apply();
    }

    private void clearLocationPermissionPermanentlyDeniedFlag()
    {
        getPermissionPrefs().edit().putBoolean(PREF_LOCATION_PERMANENTLY_DENIED, false).apply();
    }

    /**
     * Static and driven by a Context, so it can run without a plugin instance. When the system
     * would still show a rationale for fine location, the stored permanent-denied and
     * settings-opened flags are stale, so both are cleared; the requested flag is left as is.
     */
    public static void resetLocationPermanentDeniedIfNeeded(final Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return;
        }
        final boolean hasLocationAccess = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (hasLocationAccess)
        {
            return;
        }
        // shouldShowRequestPermissionRationale needs an Activity, so with any other Context
        // nothing changes.
        if (!(context instanceof Activity))
        {
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, ACCESS_FINE_LOCATION))
        {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_LOCATION_PERMANENTLY_DENIED, false)
                .putBoolean(PREF_LOCATION_SETTINGS_OPENED, false)
                .apply();
        }
    }

    /**
     * Returns the first missing location permission; because getMissingLocationPermissions holds
     * only fine location, this resolves to fine location either way.
     */
    private String getLocationPermissionProbe()
    {
        String[] missingPermissions = this.getMissingLocationPermissions();
        if (missingPermissions.length > 0)
        {
            return missingPermissions[0];
        }
        return ACCESS_FINE_LOCATION;
    }

    /**
     * Maps the current location state to a string without prompting; for example, with no access
     * on API 30, no rationale and no requested flag the result is "prompt", and with the flag set
     * it is "permanently_denied".
     */
    private String resolveLocationPermissionState()
    {
        if (this.hasLocationAccess())
        {
            return "granted";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return "granted";
        }

        final String permission = this.getLocationPermissionProbe();
        // A rationale of true means the user denied once but can still be asked through the
        // dialog.
        final boolean shouldAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), permission);
        if (shouldAskAgain)
        {
            return "denied";
        }

        // No rationale occurs both before the first request and after a block, so the requested
        // flag decides between the two.
        if (!this.hasLocationPermissionRequestedFlag())
        {
            return "prompt";
        }
        return "permanently_denied";
    }

    private boolean isPermissionGrantSuccessful(final String[] requestedPermissions, final int[] grantResults)
    {
        // An empty grantResults, as when the dialog is interrupted, does not count as all granted.
        final boolean allGranted = grantResults != null && grantResults.length > 0 && java.util.Arrays.stream(grantResults).allMatch(g -> g == PackageManager.PERMISSION_GRANTED);
        if (allGranted)
        {
            return true;
        }

        if (requestedPermissions == null || requestedPermissions.length == 0)
        {
            return false;
        }

        boolean locationRequested = false;
        boolean mediaRequested = false;
        // Sorts each requested entry into location or media; the two sets do not overlap, hence
        // the else-if.
        for (final String permission : requestedPermissions)
        {
            if (this.isLocationPermission(permission))
            {
                locationRequested = true;
            }
            else if (this.isMediaPermission(permission))
            {
                mediaRequested = true;
            }
        }

        // A partial grant still counts when the resulting access is usable
        if (locationRequested && this.hasLocationAccess())
        {
            return true;
        }
        // For example, on API 33 a request for IMAGES, VIDEO and AUDIO answered [GRANTED, DENIED,
        // DENIED] is not all granted, but mediaRequested is true and image access is held, so it
        // counts as success.
        return mediaRequested && this.hasMediaReadAccess();
    }

    @Override
    protected void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Lets Capacitor's base handling run before this plugin answers the stored call.
        super.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call stored by saveCall before the dialog; without one there is nothing to resolve.
        final PluginCall savedCall = this.getSavedCall();
        if (savedCall == null)
        {
            return;
        }

        final JSObject res = new JSObject();
        final boolean granted = this.isPermissionGrantSuccessful(permissions, grantResults);

        if (granted)
        {
            // Any granted location request clears both location flags, so later status reads start
            // fresh.
            if (permissions != null)
            {
                for (final String permission : permissions)
                {
                    if (this.isLocationPermission(permission))
                    {
                        this.clearLocationPermissionRequestedFlag();
                        this.clearLocationPermissionPermanentlyDeniedFlag();
                        break;
                    }
                }
            }
            res.put("state", "granted");
        }
        else
        {
            // A denial counts as permanent only when no requested permission would show a
            // rationale; one rationale-true entry makes it a plain "denied", and an empty
            // permissions array also gives "denied".
            boolean permanentlyDenied = permissions != null && permissions.length > 0;
            if (permanentlyDenied)
            {
                for (final String permission : permissions)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), permission))
                    {
                        permanentlyDenied = false;
                        break;
                    }
                }
            }
            // Only location persists the permanent-denied state; other permissions report it in
            // this response alone.
            if (permanentlyDenied && permissions != null)
            {
                for (final String permission : permissions)
                {
                    if (this.isLocationPermission(permission))
                    {
                        this.markLocationPermissionPermanentlyDenied();
                        break;
                    }
                }
            }
            res.put("state", permanentlyDenied ? "permanently_denied" : "denied");
        }

        savedCall.resolve(res);
    }

    /**
     * Reports one permission without prompting; when it is not held and no rationale is shown the
     * result is "prompt", which also covers a blocked permission because nothing is stored for
     * these types.
     */
    private void checkPermStatus(final String type, final PluginCall call)
    {
        final JSObject res = new JSObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (this.hasPermission(type))
            {
                res.put("state", "granted");
            }
            else
            {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), type))
                {
                    res.put("state", "prompt");
                }
                else
                {
                    res.put("state", "denied");
                }
            }
        }
        else
        {
            res.put("state", "granted");
        }
        call.resolve(res);
    }

    /**
     * Resolves at once if the permission is held or the API is below 23; otherwise the call is
     * saved and answered later by handleRequestPermissionsResult, so resolve must not run on that
     * path.
     */
    private void checkPerm(final String type, final PluginCall call)
    {
        final JSObject res = new JSObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (this.hasPermission(type))
                res.put("state", "granted");
            else
            {
                saveCall(call);
                pluginRequestPermissions(new String[] { type }, REQUEST_CODE);
                return;
            }
        }
        else
        {
            res.put("state", "granted");
        }
        call.resolve(res);
    }

    /**
     * Uses the first missing media permission as the rationale probe, falling back to index 0 of
     * getMediaReadPermissions when none are missing yet access is still judged absent.
     */
    private void checkMediaPermStatus(final PluginCall call)
    {
        final JSObject res = new JSObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (this.hasMediaReadAccess())
            {
                res.put("state", "granted");
            }
            else
            {
                String[] missingPermissions = this.getMissingMediaPermissions();
                String permissionForStatus = missingPermissions.length > 0 ? missingPermissions[0] : this.getMediaReadPermissions()[0];
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), permissionForStatus))
                {
                    res.put("state", "prompt");
                }
                else
                {
                    res.put("state", "denied");
                }
            }
        }
        else
        {
            res.put("state", "granted");
        }
        call.resolve(res);
    }

    /**
     * Requests only the missing media permissions, so entries already held are not asked for
     * again.
     */
    private void checkMediaPerm(final PluginCall call)
    {
        final JSObject res = new JSObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (this.hasMediaReadAccess())
            {
                res.put("state", "granted");
            }
            else
            {
                String[] missingPermissions = this.getMissingMediaPermissions();
                if (missingPermissions.length > 0)
                {
                    saveCall(call);
                    pluginRequestPermissions(missingPermissions, REQUEST_CODE);
                    return;
                }
            }
        }
        else
        {
            res.put("state", "granted");
        }
        call.resolve(res);
    }

    private void checkCameraStatus(final PluginCall call)
    { this.checkPermStatus(CAMERA, call); }

    private void checkCamera(final PluginCall call)
    { this.checkPerm(CAMERA, call); }

    private void checkExtStorageStatus(final PluginCall call)
    { this.checkMediaPermStatus(call); }

    private void checkExtStorage(final PluginCall call)
    { this.checkMediaPerm(call); }

    private void checkGeoStatus(final PluginCall call)
    { this.checkLocationPermStatus(call); }

    private void checkGeo(final PluginCall call)
    { this.checkLocationPerm(call); }

    /**
     * Location status comes from resolveLocationPermissionState, which, unlike the generic status
     * path, can return "permanently_denied".
     */
    private void checkLocationPermStatus(final PluginCall call)
    {
        final JSObject res = new JSObject();
        res.put("state", this.resolveLocationPermissionState());
        call.resolve(res);
    }

    /**
     * Access already held resolves as granted; otherwise fine location is requested and the call
     * is answered from the dialog result.
     */
    private void checkLocationPerm(final PluginCall call)
    {
        final JSObject res = new JSObject();

        if (this.hasLocationAccess())
        {
            res.put("state", "granted");
            call.resolve(res);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final String[] missingPermissions = this.getMissingLocationPermissions();
            if (missingPermissions.length > 0)
            {
                // The flag is set before the dialog, so a status query made after a denial sees
                // that a request has happened.
                this.markLocationPermissionRequested();
                saveCall(call);
                pluginRequestPermissions(missingPermissions, REQUEST_CODE);
                return;
            }
        }

        res.put("state", "denied");
        call.resolve(res);
    }

    private void checkNotifications(final PluginCall call)
    {
        // Reads the app-level notification switch, with no runtime request, so reqPermission for
        // notifications can only report the current state.
        final boolean areNotificationsEnabled = NotificationManagerCompat.from(this.getContext()).areNotificationsEnabled();
        final JSObject res = new JSObject();
        res.put("state", areNotificationsEnabled ? "granted" : "denied");
        call.resolve(res);
    }

    private void checkClipboard(final PluginCall call)
    {
        // The clipboard is treated as needing no permission here, so the state is reported as
        // granted with no checks.
        final JSObject res = new JSObject();
        res.put("state", "granted");
        call.resolve(res);
    }

    /**
     * Microphone maps to RECORD_AUDIO through the same generic status and request paths as camera.
     */
    private void checkMicrophoneStatus(final PluginCall call)
    { this.checkPermStatus(RECORD_AUDIO, call); }

    private void checkMicrophone(final PluginCall call)
    { this.checkPerm(RECORD_AUDIO, call); }
}
