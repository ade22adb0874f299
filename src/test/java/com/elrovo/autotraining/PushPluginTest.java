/*
 * Checks SJPushPlugin's direct calls and the path from SJPushMessageReceiver to the web page.
 * Binding is refused with a fixed message and push is reported off, while unbinding and resumeWork
 * succeed. Notification arrivals and clicks reach the listeners registered through addListener,
 * and the callback ids of those calls receive the event data.
 */
package com.elrovo.autotraining;

import static com.elrovo.autotraining.MainScreen.data;
import static com.elrovo.autotraining.MainScreen.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrovo.autotraining.plugins.push.SJPushMessageReceiver;
import com.elrovo.autotraining.plugins.push.SJPushPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {

    @Test
    public void pushCallsAnswer() throws Exception {
        MainScreen main = new MainScreen();
        // bindForApp rejects with the disabled message, and isPushEnabled reports false.
        assertEquals("推送服务已被完全禁用，不允许绑定", error(main.call("SJPush", "bindForApp", "{}")));
        assertTrue(data(main.call("SJPush", "unbindForApp", "{}")).getBoolean("status"));
        assertFalse(data(main.call("SJPush", "isPushEnabled", "{}")).getBoolean("isEnabled"));
        assertTrue(main.call("SJPush", "resumeWork", "{}").getBoolean("success"));
    }

    @Test
    public void notificationsReachTheWebPageListeners() throws Exception {
        MainScreen main = new MainScreen();
        String received = main.post("SJPush", "addListener", "{\"eventName\":\"pushNotificationReceived\"}");
        String clicked = main.post("SJPush", "addListener", "{\"eventName\":\"pushNotificationActionPerformed\"}");
        // Calls run in order on the plugin thread, so the listeners are in place once this answers.
        main.call("SJPush", "resumeWork", "{}");
        SJPushMessageReceiver receiver = new SJPushMessageReceiver();

        // Title, description and custom string pass through unchanged, and the custom string stays
        // a string rather than parsed JSON.
        receiver.onNotificationArrived(main.activity, "Lesson", "New lesson", "{\"id\":7}");
        JSONObject arrival = data(main.answer(received));
        assertEquals("Lesson", arrival.getString("title"));
        assertEquals("New lesson", arrival.getString("description"));
        assertEquals("{\"id\":7}", arrival.getString("customStr"));

        // An empty custom string is still delivered, and only the title is checked.
        receiver.onNotificationClicked(main.activity, "Exam", "Exam today", "");
        assertEquals("Exam", data(main.answer(clicked)).getString("title"));
    }

    @Test
    public void receiverSkipsResultsWithNoSavedCallAndNotificationsWithNoPlugin() {
        MainScreen main = new MainScreen();
        SJPushMessageReceiver receiver = new SJPushMessageReceiver();
        // Bind and unbind results with no saved call must be dropped without error, so the test
        // passes when nothing throws.
        receiver.onBind(main.activity, 0, "app", "user", "channel", "1");
        receiver.onUnbind(main.activity, 0, "2");

        // With the static bridge cleared, the receiver has no plugin to reach, and a bind result
        // and both notifications must still not throw.
        SJPushPlugin.staticBridge = null;
        receiver.onBind(main.activity, 10001, "app", "user", "channel", "3");
        receiver.onNotificationArrived(main.activity, "Lesson", "New lesson", "");
        receiver.onNotificationClicked(main.activity, "Lesson", "New lesson", "");
    }
}
