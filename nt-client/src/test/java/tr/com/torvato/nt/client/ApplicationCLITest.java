/*
 * Runs ApplicationCLI in a separate JVM per user, with this JVM's java binary and class path and
 * the nt.endpoint property pointing at an NtBroker on a free port. Each test types lines on a
 * program's standard input and waits for lines on its standard output, which a daemon thread
 * copies into a queue. A typed line made of a user name and text sends that text to the user; sub
 * and unsub change the program's own subscription.
 */
package tr.com.torvato.nt.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import io.netty.channel.Channel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.broker.NtBroker;

/**
 * Runs the console program as its users do, one process per user, against the stand-in broker.
 */
class ApplicationCLITest {

    /**
     * Started once on port 0 for all tests; each Cli connects to the port the server actually
     * bound.
     */
    private static Channel broker;
    /**
     * Every program a test starts, so stopPrograms can kill those still running, including ones a
     * failed assertion left behind.
     */
    private final List<Cli> started = new ArrayList<>();

    @BeforeAll
    static void startBroker() throws InterruptedException {
        broker = new NtBroker().start(0);
    }

    @AfterAll
    static void stopBroker() {
        broker.close();
    }

    @AfterEach
    void stopPrograms() {
        started.forEach(cli -> cli.process.destroyForcibly());
    }

    private final class Cli {

        final String username;
        final Process process;
        final PrintWriter stdin;
        final BlockingQueue<String> stdout = new LinkedBlockingQueue<>();

        Cli(int port, String username) throws IOException {
            this.username = username;
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"),
                    "-Dnt.endpoint=http://127.0.0.1:" + port + "/nt-endpoint/websocket",
                    ApplicationCLI.class.getName(), username)
                    .redirectError(new File("target/" + username + ".log")).start();
            // Registered right after start, before the streams are set up, so a later failure
            // still leaves the process to be killed.
            started.add(this);
            stdin = new PrintWriter(process.getOutputStream(), true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Reading on a daemon thread lets expect wait with a timeout instead of blocking on
            // readLine, and the thread does not keep the test JVM alive.
            Thread pump = new Thread(() -> reader.lines().forEach(stdout::add));
            pump.setDaemon(true);
            pump.start();
        }

        Cli(String username) throws IOException {
            this(((InetSocketAddress) broker.localAddress()).getPort(), username);
        }

        void type(String line) {
            stdin.println(line);
        }

        /**
         * Skips lines until the wanted one, waiting up to 20 seconds for each; it fails early on
         * any other received notification, which is how the tests catch a notification that should
         * not have arrived.
         */
        void expect(String line) throws InterruptedException {
            for (String next; (next = stdout.poll(20, TimeUnit.SECONDS)) != null; ) {
                if (next.equals(line)) {
                    return;
                }
                assertFalse(next.startsWith("Message received."), next);
            }
            fail("no line: " + line);
        }

        /**
         * Types sub, then a note to itself. The broker handles one connection's frames in order but
         * not two connections' frames, so the subscription holds only once the note arrives.
         */
        void subscribe() throws InterruptedException {
            type("sub");
            // The subscribe frame carries no text, so the program reports null.
            expect("Message sent successfully: null");
            type(username + " subscribed");
            expect("Message received. subscribed");
        }

        int exit() throws InterruptedException {
            assertTrue(process.waitFor(20, TimeUnit.SECONDS), "the program did not end");
            return process.exitValue();
        }
    }

    @Test
    void subscribedUserReceivesFromAnother() throws Exception {
        Cli user1 = new Cli("user1");
        Cli user0 = new Cli("user0");
        user1.subscribe();
        user0.type("user1 hello world");
        user0.expect("Message sent successfully: hello world");
        user1.expect("Message received. hello world");
    }

    @Test
    void nothingArrivesAfterUnsub() throws Exception {
        Cli user1 = new Cli("user1");
        Cli user0 = new Cli("user0");
        user0.subscribe();
        user1.subscribe();
        user1.type("unsub");
        user1.expect("Message sent successfully: null");
        // user1's note is routed after its unsub, so the unsub holds once the note arrives.
        user1.type("user0 unsubscribed");
        user0.expect("Message received. unsubscribed");
        user0.type("user1 dropped");
        // user0's frames are routed in order, so "dropped" is routed once the marker arrives.
        user0.type("user0 marker");
        user0.expect("Message received. marker");
        // A notification delivered after unsub would be read before the note of the new sub.
        user1.subscribe();
    }

    @Test
    void exitEndsTheProgram() throws Exception {
        Cli user0 = new Cli("user0");
        user0.type("exit");
        assertEquals(0, user0.exit());
        Cli user1 = new Cli("user1");
        // Closing standard input, without typing exit, must also end the program with status 0.
        user1.stdin.close();
        assertEquals(0, user1.exit());
    }

    @Test
    void startWithNoBrokerFailsAndEnds() throws Exception {
        // Opening and closing a socket on port 0 yields a port with nothing listening, so the
        // program's connection attempt fails and it must exit with a nonzero status.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertNotEquals(0, new Cli(port, "user0").exit());
    }
}
