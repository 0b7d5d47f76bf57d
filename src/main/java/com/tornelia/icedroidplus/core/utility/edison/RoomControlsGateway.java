/*
 * Keeps one process-wide socket.io connection to a room-controls server, built on the shared
 * AsyncHttpClient instance. connect starts the handshake with identifying headers, and the
 * caller's ConnectCallback must pass the resulting client back through setConnectedIOClient before
 * any event can be sent. subscribe, unsubscribe, getConfiguration and sendCommand each wrap one
 * value in a JSON array and emit a named event, and do nothing while not connected. A reconnect
 * flag records whether the latest disconnect allowed reconnecting; here it is only stored for
 * callers to read.
 */
package com.tornelia.icedroidplus.core.utility.edison;

import android.os.Build;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;

public class RoomControlsGateway {

    public static final String TAG = "RoomControlsGateway";
    /**
     * Created lazily on the first getInstance call and never reset.
     */
    private static RoomControlsGateway instance;
    /**
     * Assigned only in setConnectedIOClient, so it stays null, and every emit is skipped, until a
     * connected client is handed back.
     */
    private SocketIOClient mSocketIOClient;
    /**
     * Room id sent by getConfiguration, updated by both subscribe and unsubscribe.
     */
    private String mRoom;
    private boolean reconnect;

    public static RoomControlsGateway getInstance() {
        if (instance == null) {
            instance = new RoomControlsGateway();
        }
        return instance;
    }

    public void connect(String url, String clientVersion, String authToken, UUID guid, ConnectCallback connectCallback) {
        try {
            // Initializing with a null KeyStore makes the factory use the platform's default
            // trusted certificates.
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            // The SSL context and trust managers are set on the shared default client, so they
            // apply to other requests made through that instance too.
            AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setSSLContext(sslContext);
            AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setTrustManagers(trustManagers);

            SocketIORequest request = new SocketIORequest(url);
            request.addHeader("authToken", authToken);
            request.addHeader("clientVersion", clientVersion);
            request.addHeader("osSDKVersion", Integer.toString(Build.VERSION.SDK_INT));
            request.addHeader("connectionGUID", guid.toString());

            // The connection completes asynchronously through connectCallback; reconnect is
            // cleared as soon as the attempt starts, not on success.
            SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), request, connectCallback);
            reconnect = false;
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            IceLogger.e(TAG, "An error occured while attempting to connect to room controls", e);
        }
    }

    public boolean setConnectedIOClient(SocketIOClient socketIOClient){
        // A client that is not connected is rejected and any earlier client is kept.
        if(socketIOClient.isConnected()){
            mSocketIOClient = socketIOClient;
            IceLogger.d(TAG, "setConnected : " + true);
            return true;
        }
        IceLogger.d(TAG, "setConnected : " + false);
        return false;
    }

    public void disconnect(boolean allowReconnect) {
        // The flag is stored even when there is no client; the client reference is not cleared, so
        // isConnected then follows the client's own state.
        reconnect = allowReconnect;
        if (mSocketIOClient != null) {
            mSocketIOClient.disconnect();
        }
        IceLogger.d(TAG, "disconnected");
    }

    public void subscribe(String roomTypeId) {
        if(isConnected()) {
            mRoom = roomTypeId;
            JSONArray data = new JSONArray();
            data.put(roomTypeId);
            mSocketIOClient.emit("subscribe", data);
        }
    }

    public void unsubscribe(String roomTypeId) {
        if(isConnected()) {
            mRoom = roomTypeId;
            JSONArray data = new JSONArray();
            data.put(roomTypeId);
            mSocketIOClient.emit("unsubscribe", data);
        }
    }

    public void getConfiguration() {
        if(isConnected()) {
            JSONArray data = new JSONArray();
            // Sends the room id last passed to subscribe or unsubscribe.
            data.put(mRoom);
            mSocketIOClient.emit("getConfig", data);
        }
    }

    public void sendCommand(String data) {
        if(isConnected()) {
            JSONArray jsonCommand = new JSONArray();
            // The command string is sent as one array element without being parsed as JSON.
            jsonCommand.put(data);
            mSocketIOClient.emit("command", jsonCommand);
        }
    }

    public boolean isConnected(){
        return mSocketIOClient != null && mSocketIOClient.isConnected();
    }

    public boolean isReconnect() {
        return reconnect;
    }
}
