/*
 * Sends one text message as a single UDP datagram to a host and port, and returns true on success
 * or false instead of throwing. Each call opens its own socket and closes it in the finally block,
 * so no state is kept between calls.
 */
package cn.mellerex.common.library.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPSend {

    public static boolean send(String server, int port, String msg) {
        // A null or empty message is rejected before any socket is opened, so nothing is sent.
        if (TextUtils.isEmpty(msg))
            return false;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // getBytes() uses the platform default charset, so the receiver must decode with the
            // same one.
            byte[] buf = msg.getBytes();
            // Accepts a host name or a literal IP; a failed lookup lands in the
            // UnknownHostException branch and returns false.
            InetAddress address = InetAddress.getByName(server);
            DatagramPacket packet = new DatagramPacket(buf, buf.length,
                    address, port);
            socket.send(packet);
            Log.d("location service", " udp msg" + msg);
        } catch (SocketException ex) {
            Log.d("send UDPMsg", ex.getMessage());
            return false;
        } catch (UnknownHostException ex) {
            Log.d("send UDPMsg", ex.getMessage());
            return false;
        } catch (IOException ex) {
            Log.d("send UDPMsg", ex.getMessage());
            return false;
        } catch (Exception ex) {
            Log.d("send UDPMsg", ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return true;
    }

}
