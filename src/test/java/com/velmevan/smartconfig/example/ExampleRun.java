/*
 * Drives one real configuration session from the command line under Robolectric. It fakes a
 * connected Wi-Fi with an SSID and a DHCP gateway, taken from system properties or defaults. It
 * then launches the example screen, fills in the password, optionally picks several devices and
 * presses Connect. It pumps the main looper against wall-clock time and prints each toast, until
 * the outcome text is set or about 31 s have passed.
 */
package com.velmevan.smartconfig.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

/**
 * The start: Robolectric stands in for Android and this does the host's part. Run it with
 * mvn -q test -Dtest=ExampleRun [-Dssid=..] [-Dgateway=..] [-Dpassword=..] [-Ddevices=several]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(System.getProperty("ssid", "HomeWifi"));
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        DhcpInfo dhcpInfo = new DhcpInfo();
        byte[] gateway = InetAddress.getByName(System.getProperty("gateway", "127.0.0.1")).getAddress();
        for (int i = 0; i < 4; i++) {
            dhcpInfo.gateway |= (gateway[i] & 0xFF) << (8 * i);
        }
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity screen = controller.get();
        System.out.println("SSID: " + ((TextView) screen.findViewById(ExampleActivity.SSID_ID)).getText());
        ((TextView) screen.findViewById(ExampleActivity.PASSWORD_ID)).setText(System.getProperty("password", ""));
        // With no devices property, the screen stays in its initial one-device mode.
        if ("several".equals(System.getProperty("devices"))) {
            screen.findViewById(ExampleActivity.SEVERAL_DEVICES_ID).performClick();
        }
        screen.findViewById(ExampleActivity.CONNECT_ID).performClick();
        System.out.println("Connecting; waiting for devices (30 s at the most)");

        TextView outcome = screen.findViewById(ExampleActivity.OUTCOME_ID);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int printed = printNewToast(0);
        // There are up to 311 steps of 100 ms, and the loop stops as soon as the outcome text is
        // non-empty.
        for (int step = 0; step <= 310 && outcome.getText().length() == 0; step++) {
            Thread.sleep(100);
            // One task at a time, so that each toast is printed, then the clock follows real time.
            while (!looper.isIdle()) {
                looper.runOneTask();
                printed = printNewToast(printed);
            }
            // Advancing the shadow clock by the same 100 ms lets delayed tasks, such as the
            // session timeout, come due at roughly real time.
            looper.idleFor(Duration.ofMillis(100));
        }
        System.out.println("Outcome: " + outcome.getText());
        controller.pause().stop().destroy();
    }

    /**
     * Returns the current toast count as the new baseline. When several toasts appeared since the
     * last check, only the latest is printed.
     */
    private static int printNewToast(int printed) {
        if (ShadowToast.shownToastCount() > printed) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        return ShadowToast.shownToastCount();
    }
}
