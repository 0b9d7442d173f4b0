/*
 * Wraps WifiManager: the connection info is captured once in the constructor, while getBroadcastIp
 * reads the current DHCP gateway on each call.
 */
package com.velmevan.smartconfig.lib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiHelper {
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
    }

    public final WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public final WifiManager getWifiManager() {
        return wifiManager;
    }

    public final String getBroadcastIp() {
        int gateway = wifiManager.getDhcpInfo().gateway;
        return String.format("%d.%d.%d.%d", ((gateway >> 0) & 0xFF),
                ((gateway >> 8) & 0xFF), ((gateway >> 16) & 0xFF), 0xFF);
    }
}
