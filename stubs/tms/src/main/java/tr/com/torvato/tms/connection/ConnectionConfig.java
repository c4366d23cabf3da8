// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.connection;

import java.nio.charset.Charset;

import tr.com.torvato.tms.listener.BytesMessageListener;
import tr.com.torvato.tms.listener.ConnectedListener;
import tr.com.torvato.tms.listener.ConnectingListener;
import tr.com.torvato.tms.listener.DisconnectedListener;
import tr.com.torvato.tms.listener.DisconnectingListener;
import tr.com.torvato.tms.listener.FailureListener;
import tr.com.torvato.tms.listener.MapMessageListener;
import tr.com.torvato.tms.listener.ObjectMessageListener;
import tr.com.torvato.tms.listener.TextMessageListener;

public class ConnectionConfig {

    private Charset charset;
    private ConnectionMetadata metadata;
    private FailureListener failureListener;
    private MapMessageListener mapMessageListener;
    private ObjectMessageListener objectMessageListener;
    private BytesMessageListener bytesMessageListener;
    private TextMessageListener textMessageListener;
    private DisconnectingListener disconnectingListener;
    private DisconnectedListener disconnectedListener;
    private ConnectingListener connectingListener;
    private ConnectedListener connectedListener;

    public ConnectionConfig setCharset(Charset charset) {
        this.charset = charset;
        return this;
    }

    public ConnectionConfig setMetadata(ConnectionMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public ConnectionConfig setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
        return this;
    }

    public ConnectionConfig setMapMessageListener(MapMessageListener mapMessageListener) {
        this.mapMessageListener = mapMessageListener;
        return this;
    }

    public ConnectionConfig setObjectMessageListener(ObjectMessageListener objectMessageListener) {
        this.objectMessageListener = objectMessageListener;
        return this;
    }

    public ConnectionConfig setBytesMessageListener(BytesMessageListener bytesMessageListener) {
        this.bytesMessageListener = bytesMessageListener;
        return this;
    }

    public ConnectionConfig setTextMessageListener(TextMessageListener textMessageListener) {
        this.textMessageListener = textMessageListener;
        return this;
    }

    public ConnectionConfig setDisconnectingListener(DisconnectingListener disconnectingListener) {
        this.disconnectingListener = disconnectingListener;
        return this;
    }

    public ConnectionConfig setDisconnectedListener(DisconnectedListener listener) {
        this.disconnectedListener = listener;
        return this;
    }

    public ConnectionConfig setConnectingListener(ConnectingListener connectingListener) {
        this.connectingListener = connectingListener;
        return this;
    }

    public ConnectionConfig setConnectedListener(ConnectedListener listener) {
        this.connectedListener = listener;
        return this;
    }

    public ConnectionMetadata getMetadata() {
        return metadata;
    }

    public FailureListener getFailureListener() {
        return failureListener;
    }

    public DisconnectedListener getDisconnectedListener() {
        return disconnectedListener;
    }

    public ConnectedListener getConnectedListener() {
        return connectedListener;
    }
}
