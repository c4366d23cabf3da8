/*
 * Runs an interactive console client: it takes a username from the first argument, builds a
 * connection config with printing listeners and the queue and topic factories, starts an
 * NtConnection to the endpoint and then turns each line of standard input into a STOMP frame.
 * "sub" and "unsub" send frames for the user's own subscription path, "exit" or the end of input
 * stops the connection, and any other line is sent as a notification to the user named by its
 * first word. The two inner listeners report received messages and write outcomes on standard
 * output.
 */
package tr.com.torvato.nt.client;

import io.netty.handler.codec.stomp.StompCommand;
import io.netty.handler.codec.stomp.StompHeaders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import tr.com.torvato.commons.lambda.Optional;
import tr.com.torvato.commons.lang.SimpleUUIDGenerator;
import tr.com.torvato.nt.api.NtCredential;
import tr.com.torvato.nt.api.NtDestination;
import tr.com.torvato.nt.api.NtMessage;
import tr.com.torvato.nt.api.NtMessageEvent;
import tr.com.torvato.nt.api.NtMessageListener;
import tr.com.torvato.nt.api.NtMessageSentListener;
import tr.com.torvato.tms.connection.ConnectionMetadata;
import tr.com.torvato.tms.message.Message;
import tr.com.torvato.tms.session.spi.SessionManager;

public class ApplicationCLI {

    /**
     * Port appended to the default endpoint; main reads the port back from the endpoint URI, so
     * this value matters only when nt.endpoint is unset.
     */
    private static final int DEFAULT_PORT_NUMBER = 9093;
    /**
     * Sender name used when no first argument is given.
     */
    private static final String DEFAULT_USERNAME = "user0";
    /**
     * The system property nt.endpoint, when set, replaces the default endpoint URI and its port.
     */
    private static final String ENDPOINT = System.getProperty("nt.endpoint",
            "http://203.0.113.10:" + DEFAULT_PORT_NUMBER + "/nt-endpoint/websocket");

    public static void main(String[] args) throws Exception {
        String uname = null;
        if (args != null && args.length > 0 && args[0] != null) {
            uname = args[0];
        }

        // URI.getPort returns -1 when the endpoint has no explicit port, and that value is passed
        // on as the connect port.
        int port = new URI(ENDPOINT).getPort();
        ApplicationCLI cli = new ApplicationCLI();
        if (uname == null) {
            cli.runAdvanced(port, DEFAULT_USERNAME);
        } else {
            cli.runAdvanced(port, uname);
        }
    }

    /**
     * Blocks in the read loop until "exit" or the end of input closes the connection. The username
     * is used both as the sender and as the suffix of the subscription path.
     */
    public void runAdvanced(int portNumber, String username) throws URISyntaxException, IOException {
        // The username and password become the STOMP login and passcode headers of the CONNECT
        // frame that start writes.
        NtCredential credential = new NtCredential(username, "secret", "secret");
        ConnectionMetadata metadata = new ConnectionMetadata();
        // The host field receives the whole endpoint string; NtConnection.start connects to the
        // host parsed from the URI and to the port set here.
        metadata.setHost(ENDPOINT);
        metadata.setPort(portNumber);
        metadata.setUri(new URI(ENDPOINT));

        // The setters chain only because NtConnectionConfig overrides the inherited setMetadata to
        // return its own type.
        NtConnectionConfig cfg = new NtConnectionConfig()
                .setCredential(credential)
                .setMetadata(metadata)
                .setMessageListener(new MessageListenerImpl())
                .setMessageSentListener(new MessageSentListenerImpl())
                .setQueueFactory(new NtQueueFactory())
                .setTopicFactory(new NtTopicFactory());

        NtConnection connection = new NtConnection(cfg);
        // Blocks until the connect, the handshake and the CONNECT write finish; exceptions from
        // start propagate out of runAdvanced.
        connection.start();

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            // Commands are matched case-insensitively, so "EXIT" or "Sub" also work.
            String command = console.readLine();
            // "exit", or the end of standard input, closes the connection through stop, which
            // waits until the channel's close future completes.
            if ("exit".equalsIgnoreCase(command) || command == null) {
                connection.stop();
                return;
            } else if ("sub".equalsIgnoreCase(command)) {
                NtMessage message = new NtMessage(StompCommand.SUBSCRIBE);
                // The same string serves as subscription id and destination, so the unsub frame
                // below names the id that sub created.
                message.setHeaderProperty(StompHeaders.ID, "/nt-broker/notification/kafkas/" + username);
                message.setHeaderProperty(StompHeaders.DESTINATION, "/nt-broker/notification/kafkas/" + username);
                connection.dispatch(message);
            } else if ("unsub".equalsIgnoreCase(command)) {
                NtMessage message = new NtMessage(StompCommand.UNSUBSCRIBE);
                message.setHeaderProperty(StompHeaders.ID, "/nt-broker/notification/kafkas/" + username);
                message.setHeaderProperty(StompHeaders.DESTINATION, "/nt-broker/notification/kafkas/" + username);
                connection.dispatch(message);
            } else {
                // "<recipient> <words...>" sends a notification to the recipient
                String[] parameter = command.split(" ");
                String to = parameter[0];

                StringBuilder builder = new StringBuilder();
                // Words after the recipient are joined by single spaces. For example, "user1
                // hello world" sends the text "hello world".
                for (int i = 1; i < parameter.length; i++) {
                    if (i > 1) {
                        builder.append(' ');
                    }
                    builder.append(parameter[i]);
                }

                NtMessage message = new NtMessage(StompCommand.MESSAGE);
                message.setHeaderProperty(StompHeaders.DESTINATION, "/nt-destination/notification");
                message.setSource(new NtDestination(username));
                message.setDestination(new NtDestination(to));
                // Each message gets a freshly generated identifier as its title.
                message.setTitle(new SimpleUUIDGenerator().generate());
                message.setText(builder.toString());
                // Timestamp in whole seconds since the epoch.
                message.setTimestamp(Calendar.getInstance().toInstant().getEpochSecond());
                message.setType("DUYURU");
                message.setNotified(Boolean.FALSE);
                // With a sent listener configured, dispatch waits for the write to finish before
                // the next line is read.
                connection.dispatch(message);
            }
        }
    }

    /**
     * Prints the text of each message handed to the connection's message listener.
     */
    private class MessageListenerImpl implements NtMessageListener {

        @Override
        public void onMessage(NtMessageEvent event) {
            System.out.println("Message received. " + event.getMessage().getText());
        }
    }

    private class MessageSentListenerImpl implements NtMessageSentListener {

        @Override
        public void onError(SessionManager session, Message message, Optional<Throwable> throwable) {
            // dispatch passes the write failure's cause wrapped in Optional.of, so get has a value
            // on that path.
            System.out.println("Error occured, " + throwable.get().getMessage());
        }

        @Override
        public void onSuccess(SessionManager session, Message message) {
            System.out.println("Message sent successfully: " + message.getBody(String.class));
        }
    }
}
