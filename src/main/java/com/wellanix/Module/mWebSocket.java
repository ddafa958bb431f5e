/*
 * Keeps one WebSocket connection to the app server and relays its events to JavaScript as
 * "wsopen", "wsonmessage", "wsclose", "wserror" and "wsonping". createWebsocket builds the URL
 * from a device id and the app version, and reuses a connection that is open or still connecting.
 * Otherwise it replaces the client with a new one whose callbacks emit those events. send and
 * readyState work on the same static client. For a "wss" address, createSSl supplies a TLS socket
 * built from key and trust stores in the app assets.
 */
package com.wellanix.Module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class mWebSocket extends ReactContextBaseJavaModule {

    /**
     * Static, so every instance of the module shares one connection; it stays null until
     * createWebsocket runs.
     */
    private static WebSocketClient webSocketClient = null;
    private static ReactApplicationContext m_reactContext = null;

    public mWebSocket(ReactApplicationContext reactContext) {
        super(reactContext);
        m_reactContext = reactContext;
    }

    @Override
    public String getName() { return "JavaWebSocket"; }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @ReactMethod
    public void send(String message) {
        // When there is no client, or it is not OPEN, the message is dropped without notice.
        if (null != webSocketClient && webSocketClient.getReadyState() == WebSocket.READYSTATE.OPEN) {
            webSocketClient.send(message);
        }
    }

    @ReactMethod
    public void readyState(Callback successCallback) {
        // Reports "close" for a missing client and for any state other than OPEN, including
        // connecting.
        String sReadyState = "close";
        if (null != webSocketClient) {
            if (webSocketClient.getReadyState() == WebSocket.READYSTATE.OPEN) {
                sReadyState = "open";
            } else {
                sReadyState = "close";
            }
        }
        successCallback.invoke(sReadyState);
    }

    private void sendEvent(ReactContext reactContext, String eventName, String params){
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    @ReactMethod
    public void createWebsocket(){
        URI uri = null;
        String androidId = getAndroidID();
        // Hyphens are removed from the id, e.g. "ab-cd-ef" becomes "abcdef", which is sent as
        // fromid "Aabcdef".
        String[] fromIdArr = androidId.split("-");
        String  fromId="";
        for (int i = 0; i <fromIdArr.length ; i++) {
            fromId+=fromIdArr[i];
        }
        final String serverUrl = ServerIP.serverAddress + "/app/mobws?fromid=A" + fromId + "&fromtype=m&clientmodel=wellaNixDev&clienttype=App&authkey=YOUR_AUTH_KEY&appid=YOUR_APP_ID&version=" + getVersion(ServerIP.getVersionName()) + "&apiVersion=104";
        try {
            uri = new URI(serverUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // A client that is still connecting is left alone, and an open one gets only a repeated
        // "wsopen" event. Any other client is closed before it is replaced.
        if (null != webSocketClient) {
            if (webSocketClient.isConnecting()) {
                return;
            }
            if (webSocketClient.isOpen()) {
                sendEvent(m_reactContext, "wsopen", null);
                return;
            }
            if(!webSocketClient.isClosed()){
                webSocketClient.close();
            }
        }

        webSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                sendEvent(m_reactContext, "wsopen", null);
            }

            @Override
            public void onMessage(String message) {
                sendEvent(m_reactContext, "wsonmessage", message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Sends a payload such as "code: 1000 remote: true reason: bye".
                sendEvent(m_reactContext, "wsclose", "code: " + code + " remote: " + remote + " reason: " + reason);
            }

            @Override
            public void onError(Exception ex) {
                sendEvent(m_reactContext, "wserror", ex.toString());
                // onError runs on the client's own thread, which delivers the close: waiting for it
                // here would block for good, so the close is only started.
                close();
            }

            @Override
            public void onWebsocketPing(WebSocket conn, Framedata f) {
                // The super call keeps the library's pong reply; JavaScript then gets "wsonping"
                // with an empty payload.
                super.onWebsocketPing(conn, f);
                sendEvent(m_reactContext, "wsonping", "");
            }
        };

        // A "wss" server address gets the TLS socket here, before connect(), which uses it.
        if (serverUrl.indexOf("wss") == 0) {
            webSocketClient.setSocket(createSSl());
        }
        // connect() returns at once and runs the handshake on the client's own thread; "wsopen"
        // arrives later through onOpen.
        webSocketClient.connect();
    }

    /**
     * Returns an unconnected TLS socket that presents the client key from client.p12 and trusts
     * only the certificates in client.bks. If any step throws, the trace is printed and null is
     * returned.
     */
    private Socket createSSl() {
        Socket socket = null;
        String pwd = "YOUR_KEYSTORE_PASSWORD";
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(m_reactContext.getAssets().open("client.p12"), pwd.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pwd.toCharArray());

            InputStream inputStream = m_reactContext.getAssets().open("client.bks");
            KeyStore trustStore = KeyStore.getInstance("BKS");
            trustStore.load(inputStream, pwd.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);

            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use the default source.
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            socket = context.getSocketFactory().createSocket();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return socket;
    }

    /**
     * Lower-cases, strips "v" and ".", keeps the first two characters and pads the rest with
     * leading zeros to three digits. For example, "V1.2.3" becomes "123", then "12" + "003" =
     * "12003". The stripped string needs at least two characters, or substring throws.
     */
    String getVersion(String strVersion){
        strVersion = strVersion.toLowerCase();
        int index = 0;
        while(index < strVersion.length()){
            strVersion = strVersion.replace("v","").replace(".","");//去除特殊字符
            index ++;
        }
        String suffix = strVersion.substring(2);
        while(suffix.length() < 3){
            suffix="0"+suffix;//前方扩位
        }
        return strVersion.substring(0,2)+suffix;//组装返回
    }

    /**
     * @return 获取androidId
     */
    String getAndroidID() {
        // Each fallback is tried only when the previous source gave an empty string: first
        // DeviceUuidFactory, then getDeviceUuid, then the IMEI.
        String mAndroidID = AndroidID.DeviceUuidFactory();
        if(mAndroidID.equals("")){
            mAndroidID = AndroidID.getDeviceUuid().toString();
            if(mAndroidID.equals("")){
                mAndroidID = PhoneInfo.getIMEI();
            }
        }
        return mAndroidID;
    }
}
