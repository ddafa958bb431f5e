/*
 * Runs the mWebSocket module against a local TLS AppServer under Robolectric and checks the events
 * it emits to JS, read one at a time with nextJSCall as emit, name and data. Each connecting test
 * points the static ServerIP.serverAddress at its own address before createWebsocket, and tearDown
 * stops any server a test started.
 */
package com.wellanix.Module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.wellanix.MyReactPackage;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JavaWebSocketTest {

    private ReactApplicationContext context;
    private mWebSocket module;
    private AppServer server;

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        module = (mWebSocket) new MyReactPackage().createNativeModules(context).get(1);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(1000);
        }
    }

    private void expectEvent(String name, Object data) throws InterruptedException {
        assertEquals(Arrays.asList("emit", name, data), context.nextJSCall(10000));
    }

    private String readyState() {
        List<Object> states = new ArrayList<>();
        // Works only because readyState calls back before returning; otherwise states is still
        // empty and get(0) throws.
        module.readyState(args -> states.add(args[0]));
        return (String) states.get(0);
    }

    @Test
    public void connectsWithClientCertificateSendsAndIsPinged() throws Exception {
        // The handshake is expected to carry this id as fromid=A1234ab, with the dashes dropped
        // and an A put in front.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "12-34-ab");
        server = new AppServer();
        ServerIP.serverAddress = server.startAndWait();

        module.createWebsocket();
        expectEvent("wsopen", null);
        // The server pings as soon as the connection opens, and the module is expected to report
        // that ping as wsonping with empty data.
        expectEvent("wsonping", "");
        assertTrue(server.lastResource, server.lastResource.startsWith("/app/mobws?fromid=A1234ab&"));
        assertTrue(server.lastResource, server.lastResource.contains("&version=10000&"));
        assertEquals("open", readyState());

        module.send("hello");
        expectEvent("wsonmessage", "hello");
        // A second createWebsocket while one is open is expected to bring a fresh wsopen.
        module.createWebsocket();
        expectEvent("wsopen", null);
    }

    @Test
    public void unreachableServerGivesErrorThenClose() throws Exception {
        int port;
        // Binds a free loopback port and closes it at once, so nothing listens there and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        ServerIP.serverAddress = "wss://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;

        module.createWebsocket();
        List<Object> error = context.nextJSCall(10000);
        assertEquals("wserror", error.get(1));
        List<Object> close = context.nextJSCall(10000);
        assertEquals("wsclose", close.get(1));
        assertEquals("close", readyState());
    }

    @Test
    public void versionKeepsTwoDigitsAndPadsTheRest() {
        // Per these assertions, a leading v or V is dropped, the first two parts give one digit
        // each and the third is padded to three digits: 1.2.3 gives 1, 2, 003; 1.0.10 gives 1, 0,
        // 010; a missing third part counts as 000.
        assertEquals("12003", module.getVersion("v1.2.3"));
        assertEquals("12000", module.getVersion("1.2"));
        assertEquals("10010", module.getVersion("V1.0.10"));
    }
}
