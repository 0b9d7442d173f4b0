/*
 * Owns the single UDP socket that both broadcasts configuration packets and receives device
 * replies; it is bound to the same port it sends to. openSocket must run before sendBytes and
 * startReceiving. stopReceiving followed by closeSocket ends the receive thread.
 */
package com.velmevan.smartconfig.lib;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

final class UdpSender {
    DatagramSocket socket;

    DatagramPacket receivePacket;

    // 发送端口
    private int port;
    private InetAddress address;
    // 发送数据包
    private DatagramPacket sendPacket;
    // 接收数据包的内容
    byte[] receiveBuffer;
    /**
     * volatile so the receive thread sees the write made by stopReceiving on another thread.
     */
    volatile boolean running;

    final SmartConfigActivity activity;

    public UdpSender(SmartConfigActivity activity) {
        this.activity = activity;
        port = 49999;

        receiveBuffer = new byte[512];
        running = true;
        try {
            // The activity's broadcastIp must already be set; if the name can't be resolved,
            // address stays null.
            address = InetAddress.getByName(activity.broadcastIp);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public final void openSocket() {
        try {
            socket = new DatagramSocket(port);
            // Broadcast must be enabled for the socket to send to the subnet broadcast address.
            socket.setBroadcast(true);
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
    }

    public final void closeSocket() {
        if (socket != null)
            socket.close();
    }

    /**
     * 发送广播bt数据包
     */
    public final void sendBytes(byte[] bt) {
        // Each packet goes to the resolved address on the same port; its length is what carries
        // the data.
        sendPacket = new DatagramPacket(bt, bt.length, address, port);
        try {
            socket.send(sendPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void startReceiving() {
        running = true;
        // 开辟一个新的线程启动UDP消息的接收
        receivePacket = new DatagramPacket(receiveBuffer,
                receiveBuffer.length);
        new UdpReceiveThread(this).start();
    }

    public final void stopReceiving() {
        running = false;
    }

}
