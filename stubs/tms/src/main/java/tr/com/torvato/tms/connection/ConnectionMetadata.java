// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.connection;

import java.net.URI;

public class ConnectionMetadata {

    private String host;
    private int port;
    private URI uri;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public int port() {
        return port;
    }

    public URI uri() {
        return uri;
    }
}
