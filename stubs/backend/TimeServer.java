// Stands in for the time server (NTP) that the app's clock syncs with (its setting
// prilevel.ntp.server), which can't be had here: it answers each request with this machine's time.
package backend;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** An NTP server on a free local UDP port, answering in a thread of its own until closed. */
final class TimeServer {
    private final DatagramSocket socket;

    TimeServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    void start() {
        Thread thread = new Thread(this::answer, "time-server");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        socket.close();
    }

    /** The setting to give the app: host:port. */
    String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    private void answer() {
        while (!socket.isClosed()) {
            try {
                NtpV3Packet request = new NtpV3Impl();
                DatagramPacket received = new DatagramPacket(new byte[48], 48);
                socket.receive(received);
                TimeStamp receivedAt = TimeStamp.getCurrentTime();
                request.setDatagramPacket(received);
                NtpV3Packet reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(request.getVersion());
                reply.setStratum(1);
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(receivedAt);
                reply.setTransmitTime(TimeStamp.getCurrentTime());
                DatagramPacket sent = reply.getDatagramPacket();
                sent.setSocketAddress(received.getSocketAddress());
                socket.send(sent);
            } catch (IOException e) {
                // Closed, or a request that could not be answered: the next one is.
            }
        }
    }
}
