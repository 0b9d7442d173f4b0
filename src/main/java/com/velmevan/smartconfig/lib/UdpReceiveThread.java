/*
 * Listens on the UdpSender's socket while its running flag is set. It forwards each reply
 * containing configTag to the activity's handler as a message carrying the remaining text, which
 * the handler treats as the device MAC.
 */
package com.velmevan.smartconfig.lib;

import android.os.Message;
import android.util.Log;

import java.io.IOException;

final class UdpReceiveThread extends Thread {
    final UdpSender sender;
    static final int UDP_RECEIVE_MSG = 4096;

    UdpReceiveThread(UdpSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        Log.i(sender.activity.logTag, "config udp receive thread start ....");
        while (sender.running) {
            try {
                // Blocks until a datagram lands in the shared receiveBuffer; closing the socket
                // makes this throw, after which the loop re-checks running.
                sender.socket.receive(sender.receivePacket);
                int len = sender.receivePacket.getLength();
                if (len > 0) {
                    // Only the first len bytes belong to this datagram, since the same buffer is
                    // reused for each receive.
                    final String receiveStr = new String(sender.receiveBuffer,
                            0, len, "UTF-8");

                    Log.i(sender.activity.logTag,
                            "receiveStr:" + receiveStr);

                    if (receiveStr.contains(sender.activity.configTag)) {
                        // 向handle发送ok 通知说设备已连接上
                        Message msg = sender.activity.getHandler()
                                .obtainMessage();
                        msg.what = UDP_RECEIVE_MSG;
                        // The tag is removed and whitespace trimmed, so a reply "smart_config X"
                        // yields "X".
                        msg.obj = receiveStr.replace(sender.activity.configTag, "")
                                .trim();

                        sender.activity.getHandler().sendMessage(msg);
                    }
                }
            } catch (IOException e) {
                // Errors are logged and listening continues as long as running stays true.
                e.printStackTrace();
            }
        }

        Log.i(sender.activity.logTag, "config udp receive thread stop ....");
    }
}
