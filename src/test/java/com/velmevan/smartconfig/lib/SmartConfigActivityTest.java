/*
 * Checks the library activity through the example screen under Robolectric with a faked Wi-Fi
 * connection. Each test launches the screen, drives its views, and sends UDP replies over loopback
 * to stand in for devices. It then pumps the main looper with waitFor, or jumps the shadow clock
 * with passTimeout, and asserts on toasts, dialogs and the outcome text. takeDown tears down
 * whatever controller the test launched.
 */
package com.velmevan.smartconfig.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.widget.TextView;

import com.velmevan.smartconfig.example.ExampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test launches the example screen as an app does; the Wi-Fi's DHCP gateway is this machine,
 * so the broadcast comes back to the screen's own socket.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigActivityTest {
    private WifiManager wifiManager;
    private ActivityController<ExampleActivity> controller;
    private SmartConfigActivity screen;

    @Before
    public void setUpWifi() {
        wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("HomeWifi");
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        DhcpInfo dhcpInfo = new DhcpInfo();
        // Packed low byte first: 127 sits in the lowest byte and 1 in the highest, which is why
        // the launch test expects the broadcast address 127.0.0.255.
        dhcpInfo.gateway = 127 | 1 << 24; // 127.0.0.1
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
    }

    @After
    public void takeDown() {
        // This guard keeps teardown from failing if a test throws before launch assigns the
        // controller.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void launch() {
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        screen = controller.get();
    }

    private String outcome() {
        return ((TextView) screen.findViewById(ExampleActivity.OUTCOME_ID)).getText().toString();
    }

    private void connect(String password) {
        screen.pwdEt.setText(password);
        screen.connectBtn.performClick();
    }

    /**
     * Each reply comes from a fresh ephemeral socket, sent to loopback port 49999 where the tests
     * expect the screen to listen. The try-with-resources block closes the socket after the single
     * send.
     */
    private static void reply(String text) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 49999));
        }
    }

    /** Runs the main looper until the condition holds, for 15 s of real time at the most. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 tries of 50 ms give the 15 s limit. idle() runs only tasks already due, so the
        // shadow clock does not move forward here.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static void passTimeout() {
        // Thirty seconds of shadow time is enough to fire the session timeout that the timeout
        // tests rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void opensWithSsidAndBroadcastAddress() {
        launch();
        // The SSID keeps the surrounding quotes as WifiInfo reports them.
        assertEquals("\"HomeWifi\"", screen.ssidEt.getText().toString());
        assertEquals("127.0.0.255", screen.broadcastIp);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void wifiOffShowsTipAndEmptySsid() {
        wifiManager.setWifiEnabled(false);
        launch();
        assertTrue(ShadowToast.showedToast(screen.TIP_WIFI_NOT_CONNECTED));
        assertEquals("", screen.ssidEt.getText().toString());
    }

    @Test
    public void checkBoxShowsThenHidesPassword() {
        launch();
        screen.pwdEt.setText("secret12");
        screen.showPwd.setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                screen.pwdEt.getInputType());
        // The cursor stays at the end, 8 being the length of "secret12", after each change of
        // input type.
        assertEquals(8, screen.pwdEt.getSelectionStart());
        screen.showPwd.setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                screen.pwdEt.getInputType());
        assertEquals(8, screen.pwdEt.getSelectionStart());
    }

    @Test
    public void radioGroupSwitchesDeviceCountMode() {
        launch();
        assertEquals(SmartConfigActivity.DEVICE_COUNT_ONE, screen.deviceCountMode);
        screen.findViewById(ExampleActivity.SEVERAL_DEVICES_ID).performClick();
        assertEquals(SmartConfigActivity.DEVICE_COUNT_MULTIPLE, screen.deviceCountMode);
        screen.findViewById(ExampleActivity.ONE_DEVICE_ID).performClick();
        assertEquals(SmartConfigActivity.DEVICE_COUNT_ONE, screen.deviceCountMode);
    }

    @Test
    public void connectShowsDialogAndBroadcastsPassword() throws Exception {
        launch();
        connect("ab1");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.TIP_CONFIGURING_DEVICE, shadowOf(dialog).getMessage().toString());

        // One whole round: start marker, 'a', 'b', '1' as char + 76, end marker, checksum.
        List<Integer> round = new ArrayList<>();
        // For example, 'a' (97) becomes a length of 173, 'b' becomes 174 and '1' (49) becomes 125.
        Collections.addAll(round, 89, 89, 89, 'a' + 76, 'b' + 76, '1' + 76, 86, 86, 86, 335, 335, 335);
        // The received lengths keep their log order, so the whole round has to arrive in one
        // contiguous run.
        assertTrue(waitFor(() -> Collections.indexOfSubList(receivedLengths(), round) >= 0));
        assertTrue(receivedLengths().contains(76));
    }

    /**
     * Each packet the screen receives is logged under its tag as "receiveStr:" followed by the
     * content, so the content length is the message length minus the prefix.
     */
    private List<Integer> receivedLengths() {
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(screen.logTag)) {
            if (item.msg.startsWith("receiveStr:")) {
                lengths.add(item.msg.length() - "receiveStr:".length());
            }
        }
        return lengths;
    }

    @Test
    public void singleModeEndsOnFirstMacAndIgnoresRepeats() throws Exception {
        launch();
        connect("secret12");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // This is the first reply in single mode, and it should end the session and close the
        // dialog.
        reply("smart_config AA:BB:CC:DD:EE:01");
        assertTrue(waitFor(() -> outcome().equals("Configured AA:BB:CC:DD:EE:01")));
        assertFalse(dialog.isShowing());

        ((TextView) screen.findViewById(ExampleActivity.OUTCOME_ID)).setText("");
        reply("smart_config AA:BB:CC:DD:EE:01");
        // A reply without the "smart_config " prefix, on top of a repeated MAC.
        reply("AA:BB:CC:DD:EE:02");
        // This pause gives the receiving side time to take in both packets before the clock jumps
        // past the timeout.
        Thread.sleep(1000);
        passTimeout();
        assertEquals("", outcome());
    }

    @Test
    public void severalModeCountsEachNewMacUntilTimeout() throws Exception {
        launch();
        screen.findViewById(ExampleActivity.SEVERAL_DEVICES_ID).performClick();
        connect("secret12");
        reply("smart_config AA:BB:CC:DD:EE:01");
        reply("smart_config AA:BB:CC:DD:EE:02");
        reply("smart_config AA:BB:CC:DD:EE:01");
        // Three replies but only two distinct MACs, so exactly two success toasts appear.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertTrue(ShadowToast.showedToast("Device AA:BB:CC:DD:EE:01 configured"));
        assertTrue(ShadowToast.showedToast("Device AA:BB:CC:DD:EE:02 configured"));
        // Multiple mode does not finish on a reply and reports its count only once the timeout
        // passes.
        assertEquals("", outcome());
        passTimeout();
        assertEquals("2 devices configured", outcome());

        // A second session counts only its own devices.
        connect("secret12");
        reply("smart_config AA:BB:CC:DD:EE:03");
        // The toast count is cumulative within the test, so 3 means exactly one new toast, while
        // the outcome counts only this session.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 3));
        passTimeout();
        assertEquals("1 devices configured", outcome());
    }

    @Test
    public void singleModeTimesOut() {
        launch();
        connect("secret12");
        passTimeout();
        assertEquals(ExampleActivity.TIMED_OUT, outcome());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answersDevicesAfterStopAndStart() throws Exception {
        launch();
        // No Connect press comes after the restart, yet a device reply must still be received and
        // shown in the one-device format.
        controller.pause().stop().restart().resume();
        reply("smart_config AA:BB:CC:DD:EE:03");
        assertTrue(waitFor(() -> outcome().equals("Configured AA:BB:CC:DD:EE:03")));
    }
}
