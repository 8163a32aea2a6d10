/*
 * Delegates every Wi-Fi check and switch to the system WifiManager, which is looked up once in the
 * constructor.
 */
package com.veltenia.edsa.dtg.service.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiServiceImpl implements WifiService {

    WifiManager wifiManager;

    public WifiServiceImpl(Context context) {
        // The cast holds because the WIFI_SERVICE name maps to WifiManager; every later call uses
        // this same manager.
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    @Override
    public void enableWifi() {
        wifiManager.setWifiEnabled(true);
    }

    @Override
    public void disableWifi() {
        wifiManager.setWifiEnabled(false);
    }
}
