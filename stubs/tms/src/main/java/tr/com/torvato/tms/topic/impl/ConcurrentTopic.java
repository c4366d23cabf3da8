// Stand-in for the maker's library, which no registry serves: only the members this project calls.
package tr.com.torvato.tms.topic.impl;

import tr.com.torvato.tms.topic.Topic;

public class ConcurrentTopic implements Topic {

    private final String name;

    public ConcurrentTopic(String name) {
        this.name = name;
    }
}
