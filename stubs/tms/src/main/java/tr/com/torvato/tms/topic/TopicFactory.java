// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.topic;

public interface TopicFactory {

    Topic createTopic(String name);
}
