/*
 * Implements the connection provider contract, but its only method throws
 * UnsupportedOperationException on every call.
 */
package tr.com.torvato.nt.client;

import tr.com.torvato.tms.connection.ConnectionFactory;
import tr.com.torvato.tms.connection.spi.ConnectionProvider;

public class NtConnectionProvider implements ConnectionProvider {

    public ConnectionFactory createConnectionFactory() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
