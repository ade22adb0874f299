/*
 * Exposes two methods to the web layer. getDeviceInfo resolves one object with an IMEI (tried only
 * below Android 10), an OAID (tried only on Android 10 and up) and the screen size in pixels; an
 * identifier that is not tried stays an empty string. getIpAddress fetches a text body over plain
 * HTTP, parses the first brace-delimited JSON fragment in it and resolves its "cip" field. It
 * rejects with "error" on a non-200 response, an I/O failure or an unparsable body.
 */
package com.elrovo.autotraining.plugins.device;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@NativePlugin(
        name = "SJDevice",
        permissionRequestCode = 4001,
        permissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE,
                Manifest.permission.DISABLE_KEYGUARD,
        },
        requestCodes = {
                4000
        }
)
public class SJDevicePlugin extends Plugin {

    // Runs the three helpers in order and resolves synchronously; width and height are copied out
    // of the object built by getResolution.
    @PluginMethod
    public void getDeviceInfo(PluginCall call) {
        String imei = getIMEI();
        String oaid = getOAID();
        JSObject wh = getResolution();
        JSObject data = new JSObject();
        data.put("imei", imei);
        data.put("oaid", oaid);
        data.put("width", wh.getInteger("width"));
        data.put("height", wh.getInteger("height"));
        call.resolve(data);
    }

    private String getIMEI() {
        String imei = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Without READ_PHONE_STATE the request is fired and the empty string returned at once,
            // so this call resolves with imei "" and only a later call can benefit from a grant.
            if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                pluginRequestPermission(Manifest.permission.READ_PHONE_STATE, 4000);
                return imei;
            }
            imei = DeviceIdentifier.getIMEI(getContext());
            // When the library yields an empty string, getDeviceId is tried; any exception there
            // is swallowed and the empty value kept.
            if (imei.isEmpty()) {
                try {
                    TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    imei = tm.getDeviceId();
                } catch (Exception ignored) {
                }
            }
        }
        return imei;
    }

    private String getOAID() {
        String oaid = "";
        // The mirror of getIMEI's version check, so on any device at most one of the two
        // identifiers is looked up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            oaid = DeviceIdentifier.getOAID(getContext());
        }
        return oaid;
    }

    private JSObject getResolution() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Metrics of the current activity's default display, in physical pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        JSObject data = new JSObject();
        data.put("width", displayMetrics.widthPixels);
        data.put("height", displayMetrics.heightPixels);
        return data;
    }

    @PluginMethod
    public void getIpAddress(PluginCall call) {
        try {
            URL myIpUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
            HttpURLConnection connection = (HttpURLConnection) myIpUrl.openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                StringBuilder builder = new StringBuilder();
                String str;
                // Lines are re-joined with newlines, which do not matter because only the braces
                // slice is parsed.
                while ((str = reader.readLine()) != null) {
                    builder.append(str + "\n");
                }
                is.close();
                String strip = builder.substring(builder.indexOf("{"), builder.indexOf("}") + 1);
                String ip = null;
                if (null != strip) {
                    try {
                        JSONObject json = new JSONObject(strip);
                        // optString gives an empty string, not null, when "cip" is absent, so the
                        // call still resolves.
                        ip = json.optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        call.reject("error");
                        return;
                    }
                }
                JSObject data = new JSObject();
                data.put("ip", ip);
                call.resolve(data);
            } else {
                call.reject("error");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            call.reject("error");
        } catch (IOException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            call.reject("error");
        }
    }

    private static String intToIp(int ipAddress) {
        StringBuilder sb = new StringBuilder();
        sb.append((ipAddress & 0xFF)).append(".");
        sb.append((ipAddress >> 8) & 0XFF).append(".");
        sb.append((ipAddress >> 16) & 0XFF).append(".");
        sb.append((ipAddress >> 24) & 0xFF);
        return sb.toString();
    }
}
