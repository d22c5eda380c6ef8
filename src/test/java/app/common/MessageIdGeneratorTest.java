/*
 * Checks that MessageIdGenerator, once synced, gives a time server's time and not the device
 * clock. The test plays the time server itself: a loopback UDP socket on a free port, a thread
 * that answers one NTP request, and a system property that points the generator at that port
 * before sync is called. The clock, isSynced and nextId are then checked against the time the fake
 * server claims.
 */
package app.common;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

/**
 * Countdowns, message ids and request signatures read the server's clock: after a sync it gives
 * the time server's time to the millisecond, not the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageIdGeneratorTest {
    /**
     * One hour (3,600,000 ms) plus 500 ms. A clock that kept only whole seconds would be 500 ms
     * off and fail the 100 ms bound below.
     */
    private static final long AHEAD = 3_600_500L;

    @After
    public void stopKoin() {
        // Cleared so that a later test does not reach for this test's closed socket.
        System.clearProperty("prilevel.ntp.server");
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void takesTheTimeServersTimeToTheMillisecond() throws Exception {
        // Port 0 lets the system pick a free port, which is then written into the property.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> answer(server));
            answer.start();
            System.setProperty("prilevel.ntp.server", "127.0.0.1:" + server.getLocalPort());

            assertTrue(MessageIdGenerator.INSTANCE.sync());
            // Joining before the socket closes makes sure the single reply was sent and the
            // answering thread has ended.
            answer.join();
        }
        // Taken after the sync, so it can only be later than the server's answer; a difference
        // under 100 ms counts as the same time.
        long serverTime = System.currentTimeMillis() + AHEAD;
        long now = MessageIdGenerator.INSTANCE.now();
        assertTrue(MessageIdGenerator.INSTANCE.isSynced());
        assertTrue("clock " + now + " vs server " + serverTime, Math.abs(now - serverTime) < 100);
        // Message ids follow the synced clock, so the next id can't fall behind the server's time
        // by more than the same 100 ms.
        assertTrue(MessageIdGenerator.INSTANCE.nextId() >= serverTime - 100);
    }

    /** Answers one time request with a time an hour and half a second ahead of the device's. */
    private static void answer(DatagramSocket server) {
        try {
            DatagramPacket received = new DatagramPacket(new byte[48], 48);
            server.receive(received);
            NtpV3Packet request = new NtpV3Impl();
            request.setDatagramPacket(received);
            NtpV3Packet reply = new NtpV3Impl();
            reply.setMode(NtpV3Packet.MODE_SERVER);
            // NTP clients match a reply to their request by this field, so the request's transmit
            // time is echoed back.
            reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
            reply.setReceiveTimeStamp(TimeStamp.getNtpTime(System.currentTimeMillis() + AHEAD));
            reply.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + AHEAD));
            DatagramPacket sent = reply.getDatagramPacket();
            // The reply goes back to whatever address and port the request came from.
            sent.setSocketAddress(received.getSocketAddress());
            server.send(sent);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
