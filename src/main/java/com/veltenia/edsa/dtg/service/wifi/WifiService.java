/*
 * Checks the device's Wi-Fi state and switches it on or off.
 */
package com.veltenia.edsa.dtg.service.wifi;

public interface WifiService {
    public boolean isWifiEnabled();

    public void enableWifi();

    public void disableWifi();

}
