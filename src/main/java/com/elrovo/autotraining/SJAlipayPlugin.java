/*
 * Exposes one bridge method that hands an order string from the web layer to the Alipay SDK and
 * opens its payment flow in the current activity.
 */
package com.elrovo.autotraining;

import android.Manifest;

import com.alipay.sdk.app.PayTask;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

@NativePlugin(
        name = "SJAlipay",
        permissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE
        }
)
public class SJAlipayPlugin extends Plugin {

    @Override
    public void load() {
        super.load();
    }

    @PluginMethod()
    public void pay(PluginCall call) {
        final String orderInfo = call.getString("orderInfo");

        PayTask alipay = new PayTask(getActivity());
        alipay.payV2(orderInfo, true);
        // The call resolves once payV2 returns, with no payment result attached.
        call.resolve();
    }


}
