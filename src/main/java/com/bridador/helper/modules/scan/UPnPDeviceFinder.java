/*
 * Sends one SSDP M-SEARCH over UDP to the host:port in SSDP_TARGET and collects the text of every
 * reply that arrives within a fixed window. The socket belongs to a single call, so calls share
 * only the static target, which is read again on each call.
 */
package com.bridador.helper.modules.scan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * SSDP 搜索：发出 M-SEARCH，收集一段时间内各设备的应答
 */
public class UPnPDeviceFinder {

    /**
     * 搜索目标 host:port，默认为 SSDP 组播地址；系统属性 helper.ssdp.target 可改为其它地址
     */
    public static String SSDP_TARGET = System.getProperty("helper.ssdp.target", "239.255.255.250:1900");

    /**
     * Longer than the MX of 2 seconds in the request, so devices that delay their reply by up to
     * MX seconds are still heard.
     */
    private static final int WAIT_MILLIS = 3000;

    private final String searchTarget;

    /**
     * @param allDevices true 搜索所有设备（ssdp:all），false 只搜索根设备
     */
    public UPnPDeviceFinder(boolean allDevices) {
        searchTarget = allDevices ? "ssdp:all" : "upnp:rootdevice";
    }

    /**
     * 返回各条应答的原文；出错时返回已收到的部分
     */
    public ArrayList<String> getUPnPDevicesList() {
        ArrayList<String> replies = new ArrayList<String>();
        String host = SSDP_TARGET.substring(0, SSDP_TARGET.lastIndexOf(':'));
        int port = Integer.parseInt(SSDP_TARGET.substring(SSDP_TARGET.lastIndexOf(':') + 1));
        String search = "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_TARGET + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: "
                + searchTarget + "\r\n\r\n";
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            byte[] data = search.getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            // One deadline covers the whole window, and a reply does not restart it.
            long end = System.currentTimeMillis() + WAIT_MILLIS;
            byte[] buffer = new byte[2048];
            // The loop ends when the deadline passes or a receive times out, and a timeout lands
            // in the first catch, which must stay ahead of IOException, its superclass.
            while (System.currentTimeMillis() < end) {
                // Each wait gets only the time left, with a floor of 1 ms, because a timeout of 0
                // would block without limit.
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // The buffer is reused, so the text is copied out before the next receive; replies
                // longer than 2048 bytes are cut off.
                replies.add(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
            }
        } catch (SocketTimeoutException e) {
            // 等待结束
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                // Closed in every case, errors included.
                socket.close();
            }
        }
        return replies;
    }
}
