package app.common;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

/**
 * Countdowns, message ids and request signatures read the server's clock: after a sync it gives
 * the backend's time, not the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageIdGeneratorTest {
    private static final long HOUR = 3_600_000L;

    @After
    public void stopKoin() {
        System.clearProperty("prilevel.api.baseUrl");
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void takesTheBackendsTime() throws Exception {
        long serverTime = (System.currentTimeMillis() + HOUR) / 1000 * 1000;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> answerWithDate(server, serverTime));
            answer.start();
            System.setProperty("prilevel.api.baseUrl", "http://127.0.0.1:" + server.getLocalPort() + "/");

            assertTrue(MessageIdGenerator.INSTANCE.sync());
            answer.join();
        }
        long now = MessageIdGenerator.INSTANCE.now();
        assertTrue(MessageIdGenerator.INSTANCE.isSynced());
        assertTrue("clock " + now + " vs server " + serverTime, Math.abs(now - serverTime) < 2000);
        assertTrue(MessageIdGenerator.INSTANCE.nextId() >= serverTime);
    }

    /** Answers one request with the given time in its Date header. */
    private static void answerWithDate(ServerSocket server, long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try (Socket socket = server.accept()) {
            byte[] buffer = new byte[4096];
            socket.getInputStream().read(buffer);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nDate: " + format.format(new Date(time))
                    + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
