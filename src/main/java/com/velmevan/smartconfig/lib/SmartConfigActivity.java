/*
 * Base screen for configuring devices onto the current Wi-Fi: subclasses build the views in
 * renderView and receive results through onSuccess and onSingleConfigTimeout. onCreate wires the
 * listeners, opens the UDP socket and receive thread, and creates the handler that consumes
 * replies. onStart refreshes the Wi-Fi state and reopens UDP, and onStop stops and closes it. The
 * package-private fields are the shared state read by the sender, receiver, handler and timeout
 * classes.
 */
package com.velmevan.smartconfig.lib;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

/**
 * 配置设备网络Activity
 */
public abstract class SmartConfigActivity extends Activity {
    protected TextView ssidEt;
    protected EditText pwdEt;
    protected Button connectBtn;
    protected CheckBox showPwd;
    protected RadioGroup deviceCountGroup;
    private WifiHelper wifiHelper;
    private String ssid;
    UdpSender udpSender;
    Handler handler;
    //记录RadioButtonID
    int checkedDeviceId;

    //WiFi密码
    String password;

    //每次发送config 广播数据包的最大次数
    int sendRepeat = 200;
    //上述的发送间隔时间 毫秒
    int sendIntervalMs = 10;

    //配置时，一次性发送的UDP包大小  字节
    int packetLength = 76;
    //密码数据发送的轮数
    int repeatCount = 5;
    //每次一次性发送 的UDP包之间的时间间隔  毫秒
    int byteIntervalMs = 50;
    //一次性发送的UDP包 每组之间的时间间隔 毫秒
    int groupIntervalMs = 100;
    //每一轮发送UDP包 结束后的时间间隔 毫秒
    int checksumIntervalMs = 500;

    //配置流程中 设置的超时时间（毫秒单位） 默认 30 秒
    protected int SMART_CONFIG_TIMEOUT = 30000;

    //当前网络的广播IP
    String broadcastIp;

    /**
     * Compared against deviceCountMode by ConfigResultHandler and TimeoutRunnable; any other value
     * makes TimeoutRunnable do nothing.
     */
    protected static final int DEVICE_COUNT_ONE = 1, DEVICE_COUNT_MULTIPLE = -1;

    //配置设备的个数 模式（是单个配置 还是多个设备一块配置） 默认为 单个
    protected int deviceCountMode = DEVICE_COUNT_ONE;

    //取此标签的UDP数据包，才是配网成功设备的回应
    final String configTag = "smart_config";

    //记录配置成功设备的MAC列表
    Set<String> successMacs = new HashSet<>();

    //配置超时任务
    Runnable timeoutTask = new TimeoutRunnable(this);

    //冲洗定义配置界面 各种提示文字
    protected String TIP_WIFI_NOT_CONNECTED;
    protected String TIP_CONFIGURING_DEVICE;
    protected String TIP_DEVICE_CONFIG_SUCCESS;

    protected abstract void renderView(Bundle savedInstanceState);

    protected abstract void onSuccess(ConfigStatus configStatus);

    /**
     * 在进行单设备配网 过程中，发生了超时
     */
    protected abstract void onSingleConfigTimeout();

    //配网状态
    protected ConfigStatus configStatus;

    String logTag = SmartConfigActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // renderView must assign the view fields and TIP_ strings, because initWifiState and the
        // listener wiring below use them right away.
        renderView(savedInstanceState);

        // Must run before new UdpSender, whose constructor resolves the broadcastIp set here.
        initWifiState();

        showPwd.setOnCheckedChangeListener(new PasswordVisibilityListener(this));

        // 记录选中的配网设备个数选项
        checkedDeviceId = deviceCountGroup.getCheckedRadioButtonId();
        deviceCountGroup.setOnCheckedChangeListener(new DeviceCountListener(this));

        udpSender = new UdpSender(this);
        udpSender.openSocket();
        udpSender.startReceiving();

        connectBtn.setOnClickListener(new ConnectClickListener(this));

        handler = new ConfigResultHandler(this);
    }

    /**
     * Used by the receive thread to post device replies to the UI thread.
     */
    public final Handler getHandler() {
        return handler;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping before closing lets the receive thread, unblocked by the close with an
        // exception, see running as false and exit.
        udpSender.stopReceiving();
        udpSender.closeSocket();
    }

    /**
     * Also creates a fresh ConfigStatus, so each call resets successAmount and mac.
     */
    private void initWifiState() {
        configStatus = new ConfigStatus();

        wifiHelper = new WifiHelper(this);
        broadcastIp = wifiHelper.getBroadcastIp();
        Log.i(logTag, "broadcastIp: " + broadcastIp);

        WifiInfo wifiInfo = wifiHelper.getWifiInfo();
        ssid = wifiInfo.getSSID();

        // Wi-Fi disabled, or either of these SSID/BSSID values, counts as not connected: the toast
        // is shown and the displayed SSID is cleared.
        if (!wifiHelper.getWifiManager().isWifiEnabled() || "0x".equals(ssid) || "<none>".equals(wifiInfo.getBSSID())) {
            //无网络连接
            Toast.makeText(this, TIP_WIFI_NOT_CONNECTED,
                    Toast.LENGTH_LONG).show();
            ssid = "";
        }
        ssidEt.setText(ssid);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initWifiState();

        // 开启UDP服务
        udpSender.openSocket();
        // 开启UDP接收线程
        udpSender.startReceiving();
    }

    /**
     * Builds a packet whose length is the value being sent, with 0x05 in every byte; 89 gives an
     * 89-byte array, zero an empty one, and a negative length throws NegativeArraySizeException.
     */
    static byte[] createFilledBytes(int length) {
        byte[] targets = new byte[length];
        for (int i = 0; i < length; i++) {
            targets[i] = 0x05;
        }
        return targets;
    }
}
