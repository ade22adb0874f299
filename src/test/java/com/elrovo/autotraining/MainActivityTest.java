package com.elrovo.autotraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void alipayPayResolves() throws Exception {
        MainScreen main = new MainScreen();
        JSONObject answer = main.call("SJAlipay", "pay", "{\"orderInfo\":\"app_id=1&biz_content=x\"}");
        assertTrue(answer.toString(), answer.getBoolean("success"));
        assertNotNull(main.activity.getBridge().getPlugin("FileDownloader"));
    }
}
