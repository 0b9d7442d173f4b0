package com.velmevan.smartconfig.lib;

import android.content.Context;
import android.net.DhcpInfo;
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
        DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
        int mask = dhcpinfo.gateway;
        return String.format("%d.%d.%d.%d", ((mask >> 0) & 0xFF),
                ((mask >> 8) & 0xFF), ((mask >> 16) & 0xFF), 0xFF).toString();
    }
}
