package tr.com.torvato.nt.client;

import tr.com.torvato.tms.topic.Topic;
import tr.com.torvato.tms.topic.TopicFactory;
import tr.com.torvato.tms.topic.impl.ConcurrentTopic;

/**
 * Topic factory for NT client.
 * <p>
 * Creates topic instances from the given topic name.
 *
 */
public class NtTopicFactory implements TopicFactory {
    /**
     * Every call creates a new ConcurrentTopic, so two calls with the same name return distinct
     * instances.
     */
    @Override
    public Topic createTopic(String name) {
        return new ConcurrentTopic(name);
    }
}
