// Stand-in for the app's WebSocket server, which can't be had here: TLS on a loopback port that requires and
// checks the app's client certificate (its keystore is server.p12 beside this file, made by keystores.sh).
// It sends each text message back and pings each client once the connection is open.
package appserver;

import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManagerFactory;

public class AppServer extends WebSocketServer {

    private static final String KEYSTORE = "stubs/appserver/server.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final CountDownLatch started = new CountDownLatch(1);
    /** Path and query of the latest handshake that a client sent. */
    public volatile String lastResource;

    public AppServer() throws GeneralSecurityException, IOException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        // Its own key, and the app's client certificate as the one that it trusts.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext) {
            @Override
            public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
                SSLEngine engine = sslcontext.createSSLEngine();
                engine.setUseClientMode(false);
                engine.setNeedClientAuth(true);
                return new SSLSocketChannel2(channel, engine, exec, key);
            }
        });
    }

    /** Starts listening and waits until it does; returns the scheme, host and port to connect to. */
    public String startAndWait() throws InterruptedException {
        start();
        started.await();
        return "wss://" + getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        lastResource = handshake.getResourceDescriptor();
        conn.sendPing();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.send(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
