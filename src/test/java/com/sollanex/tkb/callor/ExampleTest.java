/*
 * Starts Example's server mode in a child JVM on a free port and drives it through a shared proxy.
 * The tests check each remote operation, that proxies share one communicator, that binding the
 * same port again fails, and that shutdown ends the child with status 0.
 */
package com.sollanex.tkb.callor;

import static org.junit.Assert.assertEquals;

import com.sollanex.tkb.Caller.handler.CallHandlerPrx;
import com.sollanex.tkb.Caller.paramMapHolder;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExampleTest {
    static String host;
    static int port;
    static Process server;
    static CallHandlerPrx prx;

    /**
     * Port 0 lets the OS pick a free port; the socket is closed before returning so the server can
     * bind it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // setHandler ends in System.exit: serve from a child JVM
    static Process startServer(int port) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Example.class.getName(), "server", "" + port).start();
        // Retries a TCP connect every 100 ms; after 201 failures, about 20 seconds, the last error
        // is rethrown.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket(host, port)) {
                return p;
            } catch (Exception e) {
                if (i == 200) throw e;
                Thread.sleep(100);
            }
        }
    }

    static CallHandlerPrx proxy(int port) throws Exception {
        return CallerAdpater.getPrxClient("CallHandler:tcp -h " + host + " -p " + port);
    }

    @BeforeClass
    public static void start() throws Exception {
        host = InetAddress.getLocalHost().getHostAddress();
        port = freePort();
        server = startServer(port);
        prx = proxy(port);
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    /**
     * Takes alternating keys and values, so bytes("a", "hello") maps a to "hello"; an odd count
     * throws on kv[i + 1].
     */
    static Map<String, byte[]> bytes(String... kv) {
        Map<String, byte[]> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1].getBytes());
        }
        return map;
    }

    @Test
    public void asynCallsAnswerFromProcessI() {
        Map<String, byte[]> resp = prx.asynCall(bytes("a", "hello"));
        assertEquals("HELLO", new String(resp.get("a")));
        Map<String, String> map = new HashMap<>();
        map.put("a", "x");
        assertEquals("{a=X}", prx.asynCallAdd(map).toString());
    }

    @Test
    public void getResultsEchoTheMap() {
        paramMapHolder result = new paramMapHolder();
        prx.getResult1(bytes("key", "hi"), result);
        assertEquals("hi", new String(result.value.get("key")));
        assertEquals("hi", new String(prx.getResult2(bytes("key", "hi")).get("key")));
    }

    /**
     * A failed comparison throws AssertionError, which is not an Exception, so only the connect to
     * the unused port can satisfy the expected exception.
     */
    @Test(expected = Exception.class)
    public void getPrxClientSharesOneCommunicatorAndFailsWhereNobodyListens() throws Exception {
        assertEquals(prx.ice_getCommunicator(), proxy(port).ice_getCommunicator());
        proxy(freePort());
    }

    @Test(expected = Exception.class)
    public void setHandlerFailsOnBusyPort() throws Exception {
        // The shared child server already holds this port.
        new CallerAdpater("CallerAdapter", "CallHandler", port).setHandler(new ProcessI());
    }

    @Test(timeout = 30000)
    public void shutdownEndsTheServer() throws Exception {
        // A separate server keeps the shared one alive for the other tests; the timeout stops a
        // hang if the child never exits.
        int port = freePort();
        Process p = startServer(port);
        proxy(port).shutdown();
        assertEquals(0, p.waitFor());
    }
}
