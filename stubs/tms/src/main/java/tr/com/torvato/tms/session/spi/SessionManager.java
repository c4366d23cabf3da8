// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.session.spi;

import tr.com.torvato.tms.message.BytesMessage;
import tr.com.torvato.tms.message.MapMessage;
import tr.com.torvato.tms.message.ObjectMessage;
import tr.com.torvato.tms.message.TextMessage;
import tr.com.torvato.tms.queue.Queue;
import tr.com.torvato.tms.queue.QueueOptions;
import tr.com.torvato.tms.session.Destination;
import tr.com.torvato.tms.session.Session;
import tr.com.torvato.tms.topic.Topic;

public interface SessionManager {

    Queue createQueue(Session session, QueueOptions context);

    Queue createQueue(Session session);

    Topic createTopic(String name);

    MapMessage createMapMessage();

    MapMessage createMapMessage(Destination destination);

    ObjectMessage createObjectMessage();

    ObjectMessage createObjectMessage(Destination destination);

    BytesMessage createBytesMessage();

    BytesMessage createBytesMessage(Destination destination);

    TextMessage createTextMessage();

    TextMessage createTextMessage(Destination destination);
}
