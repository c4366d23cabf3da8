/*
 * Holds the settings NtConnection reads in its constructor: listeners for received messages and
 * write outcomes, the disconnection phrase and status, the queue and topic factories and the
 * credential, next to the settings inherited from ConnectionConfig. Every setter returns the same
 * instance, so calls can be chained. The inherited setters are overridden only to narrow their
 * return type to NtConnectionConfig and each delegates to the superclass, so a chain that mixes
 * inherited and new setters, such as setCredential(...).setMetadata(...).setMessageListener(...),
 * still compiles.
 */
package tr.com.torvato.nt.client;

import java.nio.charset.Charset;

import tr.com.torvato.nt.api.NtCredential;
import tr.com.torvato.nt.api.NtMessageListener;
import tr.com.torvato.nt.api.NtMessageSentListener;
import tr.com.torvato.tms.connection.ConnectionConfig;
import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.listener.BytesMessageListener;
import tr.com.torvato.tms.listener.ConnectedListener;
import tr.com.torvato.tms.listener.ConnectingListener;
import tr.com.torvato.tms.listener.DisconnectedListener;
import tr.com.torvato.tms.listener.DisconnectingListener;
import tr.com.torvato.tms.listener.FailureListener;
import tr.com.torvato.tms.listener.MapMessageListener;
import tr.com.torvato.tms.listener.ObjectMessageListener;
import tr.com.torvato.tms.listener.TextMessageListener;

public class NtConnectionConfig extends ConnectionConfig {

    /**
     * Handed to NtInboundHandler by NtConnection.start for incoming messages.
     */
    private NtMessageListener messageListener;
    /**
     * When null, NtConnection's dispatch methods skip waiting for the write and report nothing.
     */
    private NtMessageSentListener messageSentListener;
    /**
     * Copied into the DisconnectedEvent raised by NtConnection.stop; it defaults to null, and the
     * status below to 0.
     */
    private String disconnectionPhrase;
    private int disconnectionStatus;
    /**
     * Used by NtConnection's session manager for every queue it creates, so a null factory fails
     * on the first queue request.
     */
    private NtQueueFactory queueFactory;
    private NtTopicFactory topicFactory;
    /**
     * Its username and password become the login and passcode headers of the CONNECT frame; start
     * dereferences it, so it must be set before start.
     */
    private NtCredential credential;

    public NtConnectionConfig setMessageListener(NtMessageListener messageListener) {
        this.messageListener = messageListener;
        return this;
    }

    public NtConnectionConfig setMessageSentListener(NtMessageSentListener messageSentListener) {
        this.messageSentListener = messageSentListener;
        return this;
    }

    public NtConnectionConfig setDisconnectionPhrase(String disconnectionPhrase) {
        this.disconnectionPhrase = disconnectionPhrase;
        return this;
    }

    public NtConnectionConfig setDisconnectionStatus(int disconnectionStatus) {
        this.disconnectionStatus = disconnectionStatus;
        return this;
    }

    public NtConnectionConfig setQueueFactory(NtQueueFactory queueFactory) {
        this.queueFactory = queueFactory;
        return this;
    }

    public NtConnectionConfig setTopicFactory(NtTopicFactory topicFactory) {
        this.topicFactory = topicFactory;
        return this;
    }

    public NtConnectionConfig setCredential(NtCredential credential) {
        this.credential = credential;
        return this;
    }

    public NtMessageListener getMessageListener() {
        return messageListener;
    }

    public NtMessageSentListener getMessageSentListener() {
        return messageSentListener;
    }

    public String getDisconnectionPhrase() {
        return disconnectionPhrase;
    }

    public int getDisconnectionStatus() {
        return disconnectionStatus;
    }

    public NtQueueFactory getQueueFactory() {
        return queueFactory;
    }

    public NtTopicFactory getTopicFactory() {
        return topicFactory;
    }

    public NtCredential getCredential() {
        return credential;
    }

    /**
     * Delegates to the superclass and returns this; every override below follows the same pattern.
     */
    @Override
    public NtConnectionConfig setCharset(Charset charset) {
        super.setCharset(charset);
        return this;
    }

    @Override
    public NtConnectionConfig setMetadata(ConnectionMetadata metadata) {
        super.setMetadata(metadata);
        return this;
    }

    @Override
    public NtConnectionConfig setFailureListener(FailureListener failureListener) {
        super.setFailureListener(failureListener);
        return this;
    }

    @Override
    public NtConnectionConfig setMapMessageListener(MapMessageListener mapMessageListener) {
        super.setMapMessageListener(mapMessageListener);
        return this;
    }

    @Override
    public NtConnectionConfig setObjectMessageListener(ObjectMessageListener objectMessageListener) {
        super.setObjectMessageListener(objectMessageListener);
        return this;
    }

    @Override
    public NtConnectionConfig setBytesMessageListener(BytesMessageListener bytesMessageListener) {
        super.setBytesMessageListener(bytesMessageListener);
        return this;
    }

    @Override
    public NtConnectionConfig setTextMessageListener(TextMessageListener textMessageListener) {
        super.setTextMessageListener(textMessageListener);
        return this;
    }

    @Override
    public NtConnectionConfig setDisconnectingListener(DisconnectingListener disconnectingListener) {
        super.setDisconnectingListener(disconnectingListener);
        return this;
    }

    @Override
    public NtConnectionConfig setDisconnectedListener(DisconnectedListener listener) {
        super.setDisconnectedListener(listener);
        return this;
    }

    @Override
    public NtConnectionConfig setConnectingListener(ConnectingListener connectingListener) {
        super.setConnectingListener(connectingListener);
        return this;
    }

    @Override
    public NtConnectionConfig setConnectedListener(ConnectedListener listener) {
        super.setConnectedListener(listener);
        return this;
    }
}
