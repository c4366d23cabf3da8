// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.message;

import tr.com.torvato.tms.session.Destination;

public interface TextMessage extends Message {

    Destination getDestination();

    String getText();
}
