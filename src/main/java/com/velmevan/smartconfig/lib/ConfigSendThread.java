/*
 * Broadcasts the Wi-Fi password on a background thread by encoding each value as the length of a
 * UDP packet whose bytes are all 0x05, so only packet sizes carry information. It first sends
 * sendRepeat lead packets of packetLength bytes. It then runs repeatCount rounds, each sending a
 * start marker, one length per password character, an end marker and a checksum length. The pauses
 * between packets come from the activity's interval fields.
 */
package com.velmevan.smartconfig.lib;

import android.util.Log;

final class ConfigSendThread extends Thread {
    final ConnectClickListener listener;

    ConfigSendThread(ConnectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        SmartConfigActivity activity = listener.activity;
        // 先发引导包
        final byte FLAG_PACKET_DATA = 0x05;
        // Lead packet; with the defaults it is 76 bytes, sent 200 times 10 ms apart, about two
        // seconds before any password data.
        byte[] data = new byte[activity.packetLength];
        for (int i = 0; i < data.length; i++) {
            data[i] = FLAG_PACKET_DATA;
        }

        // 循环发测试
        for (int i = 1; i <= activity.sendRepeat; i++) {
            activity.udpSender.sendBytes(data);
            // An interrupt is only logged and sending continues, so nothing here ends the thread
            // early.
            try {
                Thread.sleep(activity.sendIntervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 这里会将密码中的每一个字符的ASCII码分别 + 76 发给模块
        final int bias = 76;
        final int checksumBias = 256;

        // Set by ConnectClickListener just before it starts this thread.
        String pwd = activity.password;

        // pwdbuffer是最终发送端保存的密码表示
        int[] pwdBuffer = new int[pwd.length() + 2];

        // 首先定义特定位为模块识别密码开始,设为89,即0x59
        pwdBuffer[0] = 89;

        // 依次把每个密码字符ASCII+76送入buffer，由模块解出密码
        int index = 1;
        // For password "ab" the buffer becomes [89, 97+76=173, 98+76=174, 86]; an empty password
        // gives just [89, 86].
        for (int i = 0; i < pwd.length(); i++) {
            pwdBuffer[index] = pwd.charAt(i) + bias;
            index++;
        }

        // 到这里，index刚好处于数组最后一位。密码终值
        // 需要把密码结束标志送入，设为86，即0x56
        pwdBuffer[pwdBuffer.length - 1] = 86;

        // pwdBuffer建立完毕。此数组为密码的数字表示

        // 开始循环发送配置和密码
        for (int i = 1; i <= activity.repeatCount; i++) {

            // 首先发送配置等数据包
            for (int j = 0; j < pwdBuffer.length; j++) {
                // 发一次
                int times = 1;
                // Markers go out three times, so for "ab" one round sends lengths 89, 89, 89, 173,
                // 174, 86, 86, 86.
                if (j == 0 || j == pwdBuffer.length - 1) {// 为像接收端发送开始、结束标志时，多发几次
                    times = 3;
                }
                for (int k = 1; k <= times; k++) {
                    // 每次都是创造字节长度等于将发送数字的byte,填满他
                    byte[] d = SmartConfigActivity.createFilledBytes(pwdBuffer[j]);

                    activity.udpSender.sendBytes(d);

                    if (j != pwdBuffer.length)
                        try {
                            Thread.sleep(activity.byteIntervalMs);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                }

                // Every send sleeps byteIntervalMs and each group adds one more, so with defaults
                // a marker group takes 200 ms and a character 100 ms.
                if (j != pwdBuffer.length)
                    try {
                        Thread.sleep(activity.byteIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }

            try {
                Thread.sleep(activity.groupIntervalMs);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // 校验值 = 密码位数 + 256 + 76
            int len = pwd.length() + checksumBias + bias;

            // Checksum for "ab" is 2 + 256 + 76 = 334; for an empty password it is 332.
            Log.i(activity.logTag, "checksum:" + len);

            // The checksum goes out three times with byteIntervalMs only between them; the round
            // then ends with checksumIntervalMs.
            for (int j = 1; j <= 3; j++) {
                // 字节数也以此为限
                byte[] b = SmartConfigActivity.createFilledBytes(len);

                activity.udpSender.sendBytes(b);

                if (j < 3) {
                    try {
                        Thread.sleep(activity.byteIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 这个大循环配置结束后，也要sleep一段时间
            try {
                Thread.sleep(activity.checksumIntervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
