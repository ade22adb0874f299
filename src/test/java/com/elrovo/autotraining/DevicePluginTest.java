/*
 * Checks the SJDevice plugin through the bridge. Device info must carry the display size reported
 * by the window manager and blank identifiers. The IP lookup must take its address from a script
 * answer fetched from pv.sohu.com, and it must reject when the answer is not successful. The
 * lookup test routes plain HTTP through a local server set as the JVM proxy, and the after-hook
 * clears both proxy properties and stops the server so that later tests go direct.
 */
package com.elrovo.autotraining;

import static com.elrovo.autotraining.MainScreen.data;
import static com.elrovo.autotraining.MainScreen.error;
import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePluginTest {

    private HttpServer server;

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void deviceInfoHasDisplaySizeAndNoIdentifiers() throws Exception {
        MainScreen main = new MainScreen();
        JSONObject info = data(main.call("SJDevice", "getDeviceInfo", "{}"));
        DisplayMetrics metrics = new DisplayMetrics();
        main.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        assertEquals(metrics.widthPixels, info.getInt("width"));
        assertEquals(metrics.heightPixels, info.getInt("height"));
        // The identifiers are present as empty strings rather than missing keys, so getString
        // succeeds.
        assertEquals("", info.getString("imei"));
        assertEquals("", info.getString("oaid"));
    }

    @Test
    public void ipAddressComesFromTheLookupAnswer() throws Exception {
        // The lookup is answered by a server on this machine, reached as the HTTP proxy.
        int[] status = {200};
        String[] host = new String[1];
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Through a proxy, the Host header names the server the plugin meant to reach, which
            // is checked below.
            host[0] = exchange.getRequestHeaders().getFirst("Host");
            // The body is a script that assigns a JSON object, and the plugin must pull the cip
            // value out of it.
            byte[] body = "var returnCitySN = {\"cip\": \"203.0.113.7\", \"cname\": \"CN\"};".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        MainScreen main = new MainScreen();

        assertEquals("203.0.113.7", data(main.call("SJDevice", "getIpAddress", "{}")).getString("ip"));
        assertEquals("pv.sohu.com", host[0]);
        // The handler reads the status through the array, so this change applies to the next
        // request, and a 500 answer must end in an "error" rejection.
        status[0] = 500;
        assertEquals("error", error(main.call("SJDevice", "getIpAddress", "{}")));
    }
}
